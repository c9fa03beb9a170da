package com.fennoza.protocol.crypto;

/**
 * Used through static methods found by reflection, plus createSA on an instance made by the public
 * no-arg constructor. Subclasses hide the static defaults with their own.
 */
public abstract class CryptoModule {
  
  
  // method _MUST_ be implemented as a class method, i.e. static...
  // Array must be case insensitive.
  // *** call via reflection ***
  public static String[] getSupportedAlgorithms() {
    return null;
  }
  
  public static boolean checkRequirements(String algorithm) {
    return false;
  }
  
  public static void init() {
    // do nothing...
  }
  
  public abstract SecurityAssociation createSA(String algorithm, int saId, KeyVerifier keyVerifier);
}
