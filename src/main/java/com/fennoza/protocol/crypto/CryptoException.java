/*
 * Checked exception with a message, thrown by the encrypt and decrypt methods of security
 * associations.
 */
package com.fennoza.protocol.crypto;

public class CryptoException extends Exception {
  public CryptoException(String msg) {
    super(msg);
  }
}
