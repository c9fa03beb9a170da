/*
 * Value holder for the state of one control connection (name, role, version, state, addresses,
 * idle and connected times, encryption, two text fields and five flags), where equality covers
 * every field.
 */
package com.fennoza.protocol.xml.data;

import java.util.Objects;

public class ControlData {
  
  /**
   * The first six strings must stay non-null, because equals calls equalsIgnoreCase on them
   * directly.
   */
  public String name = "";
  public String role = "";
  public String version = "";
  public String state = "";
  public String remoteAddress = "";
  public String localAddress = "";
  public int idleTime = -200;
  public int connectedTime = -200;
  public String encryption = "";
  public String textJ = "";
  public String textK = "";
  public boolean flagL = false;
  public boolean flagM = false;
  public boolean flagN = false;
  public boolean flagO = false;
  public boolean flagP = false;
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ControlData)) { return false; }
    ControlData want = (ControlData) o;
    // The first six strings are compared ignoring case, encryption, textJ and textK exactly and
    // null-safely through Objects.equals, and the ints and flags by value.
    return name.equalsIgnoreCase(want.name)
         &&role.equalsIgnoreCase(want.role)
         &&version.equalsIgnoreCase(want.version)
         &&state.equalsIgnoreCase(want.state)
         &&remoteAddress.equalsIgnoreCase(want.remoteAddress)
         &&localAddress.equalsIgnoreCase(want.localAddress)
         && idleTime == want.idleTime
         && connectedTime == want.connectedTime
         && Objects.equals(encryption, want.encryption)
         && Objects.equals(textJ, want.textJ)
         && Objects.equals(textK, want.textK)
         && flagL == want.flagL
         && flagM == want.flagM
         && flagN == want.flagN
         && flagO == want.flagO
         && flagP == want.flagP;
  }

}
