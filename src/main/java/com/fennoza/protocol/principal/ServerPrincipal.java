/*
 * Principal subclass that reports the type string SERVER, which create maps back to it.
 */
package com.fennoza.protocol.principal;

public class ServerPrincipal extends Principal {

  public ServerPrincipal(String name, String comment) {
    super(name, comment);
  }
  
  public String getType() {
    return "SERVER";
  }
}
