/*
 * Checked exception raised for null input, unparsable XML and unknown element names.
 */
package com.fennoza.protocol.xml;

public class XmlProtocolException extends Exception {

  public XmlProtocolException(String text) {
    super(text);
  }

  public XmlProtocolException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
