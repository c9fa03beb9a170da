/*
 * Principal subclass that reports the type string GROUP, which create maps back to it.
 */
package com.fennoza.protocol.principal;

public class GroupPrincipal extends Principal {
  
  public GroupPrincipal(String name, String comment) {
    super(name, comment);
  }
  
  public String getType() {
    return "GROUP";
  }
}
