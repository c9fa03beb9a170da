/*
 * Base class for one negotiated cipher context, identified by an id from 0 to MAX_ID that the
 * constructor enforces. Subclasses handle negotiate messages until they set established, and they
 * supply the size calculations, encryption and decryption. The whole-array encrypt passes offset 0
 * and the full length to the ranged form.
 */
package com.fennoza.protocol.crypto;

import com.fennoza.protocol.xml.commands.SANegotiation;

public abstract class SecurityAssociation {
  
  public static int MAX_ID = 0xff;  // 8 bits...
  
  protected int saId;
  protected boolean established;
  
  public SecurityAssociation(int saId) {
    if (saId < 0 || saId > MAX_ID) {
      throw new IllegalArgumentException("Security assosiation ID must be 8 bit: "+saId);
    }
    this.saId = saId;
  }
  
  public int getId() {
    return this.saId;
  }
  
  public boolean isEstablished() {
    return this.established;
  }
  
  public abstract SANegotiation negotiate(SANegotiation sa) throws NegotiationException;
  
  public abstract int getEncryptedSize(int unEncryptedSize);
  
  public abstract int getDecryptedSize(int encryptedSize);
  
  public byte[] encrypt(byte[] data) throws CryptoException {
    return this.encrypt(data, 0, data.length);
  }
  
  public abstract byte[] encrypt(byte[] data, int offset, int length) throws CryptoException;
  
  public abstract byte[] decrypt(byte[] data) throws CryptoException;
}
