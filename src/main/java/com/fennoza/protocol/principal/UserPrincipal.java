/*
 * Principal subclass that reports the type string USER, which create maps back to it.
 */
package com.fennoza.protocol.principal;

public class UserPrincipal extends Principal {
  
  public UserPrincipal(String name, String comment) {
    super(name, comment);
  }

  public String getType() {
    return "USER";
  }

}
