package com.fennoza.protocol.control;

import com.fennoza.protocol.xml.CommandMessage;

/**
 * An interface for use by asynchronous instances of Control.
 * Objects implementing this interface can be registered with a Control object for message handling
 * @see com.fennoza.protocol.control.Control
 */
public interface MessageHandler {
  /**
   * Called once per parsed message, after events and before responses.
   */
  public void handleMessage(CommandMessage message);
}
