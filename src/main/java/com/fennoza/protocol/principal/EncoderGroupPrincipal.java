/*
 * GroupPrincipal subclass that reports its own type, ENCODER_GROUP, which create maps back to it.
 */
package com.fennoza.protocol.principal;

public class EncoderGroupPrincipal extends GroupPrincipal {
  
  public EncoderGroupPrincipal(String name, String comment) {
    super(name, comment);
  }
  
  public String getType() {
    return "ENCODER_GROUP";
  }
}
