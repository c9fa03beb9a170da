package com.fennoza.protocol.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomSource {
  
  // Singleton...
  private static SecureRandomSource instance = null;
  
  private SecureRandom random = null;
  
  private SecureRandomSource() {
    try {
      long seed = System.currentTimeMillis()*System.nanoTime();
      this.random = SecureRandom.getInstance("SHA1PRNG");
      // draw once so the generator seeds itself, the time value then only adds to that seed
      random.nextBytes(new byte[1]);
      random.setSeed(seed);
    } catch(NoSuchAlgorithmException ex) {;}
  }
  
  /**
   * Lazily builds one shared generator. If SHA1PRNG is unavailable, the constructor swallows the
   * exception and this returns null.
   */
  public static SecureRandom getRandom() {
    if (SecureRandomSource.instance == null) {
      SecureRandomSource.instance = new SecureRandomSource();
    }
    return SecureRandomSource.instance.random;
  }
}
