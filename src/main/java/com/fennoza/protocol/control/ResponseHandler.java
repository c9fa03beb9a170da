package com.fennoza.protocol.control;

import com.fennoza.protocol.xml.CommandResponse;

/**
 * An interface for use by asynchronous instances of Control.
 * Objects implementing this interface can be registered with a Control object for response handling
 * @see com.fennoza.protocol.control.Control
 */
public interface ResponseHandler {
  /**
   * The default handler, used when the sent message had no handler registered.
   */
  public void handleResponse(CommandResponse response);
}
