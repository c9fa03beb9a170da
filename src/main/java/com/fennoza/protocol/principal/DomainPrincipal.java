/*
 * Principal subclass that reports the type string DOMAIN, which create maps back to it.
 */
package com.fennoza.protocol.principal;

public class DomainPrincipal extends Principal {
  
  public DomainPrincipal(String name, String comment) {
    super(name, comment);
  }
  
  public String getType() {
    return "DOMAIN";
  }
}
