/*
 * Type SYSTEM principal; its protected constructor backs the shared Principal.SYSTEM instance.
 */
package com.fennoza.protocol.principal;

public class SystemPrincipal extends Principal {

  protected SystemPrincipal() {
    super("SYSTEM", "System wide target.");
  }
  
  public String getType() {
    return "SYSTEM";
  }
}
