package com.fennoza.protocol.control;

import com.fennoza.protocol.xml.ReplyResult;

/**
 * An interface for use by asynchronous instances of Control.
 * Objects implementing this interface can be registered with a Control object for event handling
 * @see com.fennoza.protocol.control.Control
 */
public interface EventHandler {
  /**
   * Called once per parsed event, before any messages or responses.
   */
  public void handleEvent(ReplyResult event);
}
