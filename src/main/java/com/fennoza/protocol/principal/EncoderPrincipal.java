/*
 * Principal subclass that reports the type string ENCODER, which create maps back to it.
 */
package com.fennoza.protocol.principal;

public class EncoderPrincipal extends Principal {
  
  public EncoderPrincipal(String name, String comment) {
    super(name, comment);
  }

  public String getType() {
    return "ENCODER";
  }

}
