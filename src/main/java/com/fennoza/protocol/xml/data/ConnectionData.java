/*
 * Snapshot of one network connection: endpoints, user, role, state, transport, timing, bandwidth
 * and byte totals, with a Principal and links to other ConnectionData objects through parent, next
 * and backup. equals compares the descriptive text fields ignoring case, the numbers exactly, and
 * the Principal through the null-safe areEqual; groupName and the three links take no part in it.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.principal.Principal;

public class ConnectionData {

  /**
   * The string fields start non-null and must stay so, because equals calls equalsIgnoreCase on
   * them without checking for null.
   */
  public String hostName = new String();
  public String userName = new String();
  public String role = new String();
  public String state = new String();
  public String transport = new String();
  public String remoteAddress = new String();
  public int port = -200;
  public String localAddress = new String();
  public int localPort = -200;
  public int connectedTime = -200;
  
  public int incomingBandwidth = -200;
  public int outgoingBandwidth = -200;
  public long totalSent = -200L;
  public long totalReceived = -200L;
  public String encryption = new String();
  public String groupName = new String();
  
  public Principal connection = null;
  
  /**
   * parent, next and backup link records together but are excluded from equals, so comparison
   * never follows them.
   */
  public ConnectionData parent = null;
  public ConnectionData next = null;
  
  public ConnectionData backup = null;
  
  /**
   * Null-safe equality, used only for the Principal.
   */
  private boolean areEqual(Object object1, Object object2) {
    boolean result = (object1 == null && object2 == null)
        || (object1 != null && object2 != null && object1.equals(object2)) ? true : false;
    return result;
  }
  
  @Override
  public boolean equals(Object o)
  {
    boolean result = false;
    
    if (o instanceof ConnectionData) {
      ConnectionData data = (ConnectionData)o;
      
      result = hostName.equalsIgnoreCase(data.hostName)
      && userName.equalsIgnoreCase(data.userName)
      && role.equalsIgnoreCase(data.role)
      && state.equalsIgnoreCase(data.state)
      && transport.equalsIgnoreCase(data.transport)
      && localAddress.equalsIgnoreCase(data.localAddress)
      && localPort == data.localPort
      && remoteAddress.equalsIgnoreCase(data.remoteAddress)
      && port == data.port 
      && connectedTime == data.connectedTime
      && incomingBandwidth == data.incomingBandwidth
      && outgoingBandwidth == data.outgoingBandwidth
      && totalSent == data.totalSent
      && totalReceived == data.totalReceived
      && encryption.equalsIgnoreCase(data.encryption)
      && areEqual(connection, data.connection);
    }
    
    return result;
  }
}
