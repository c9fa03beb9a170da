/*
 * Checked exception with a message, thrown when negotiation of a security association cannot go
 * on.
 */
package com.fennoza.protocol.crypto;

public class NegotiationException extends Exception {
  public NegotiationException(String msg) {
    super(msg);
  }
}
