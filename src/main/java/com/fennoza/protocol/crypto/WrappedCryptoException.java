/*
 * Checked exception that carries another throwable as its cause; its message is taken from that
 * cause.
 */
package com.fennoza.protocol.crypto;

public class WrappedCryptoException extends Exception {
  public WrappedCryptoException(Throwable t) {
    super(t);
  }
}
