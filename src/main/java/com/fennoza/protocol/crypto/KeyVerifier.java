/*
 * Callback contract given to each security association: it checks new and changed server keys
 * against signatures, supplies stored server keys and this entity's id, and can be cancelled.
 */
package com.fennoza.protocol.crypto;

public interface KeyVerifier {

  public boolean verifyServerKeyChange(String serverId, String oldKey, String keyData, String sigData);
  
  public boolean verifyNewServerKey(String serverId, String keyData, String signature, String HMACCHain);
  
  public void cancel();
  
  public String getServerKey(String serverId);
  
  public String getEntityID();
}
