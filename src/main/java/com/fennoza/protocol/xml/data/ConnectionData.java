package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.principal.Principal;

public class ConnectionData {

  public String hostName = new String();
  public String userName = new String();
  public String password = new String();
  public String path = new String();
  public String label = new String();
  public String description = new String();
  public int port = -200;
  public String protocol = new String();
  public int timeout = -200;
  public int retries = -200;
  
  public int flags = -200;
  public int mode = -200;
  public long startTime = -200L;
  public long endTime = -200L;
  public String notes = new String();
  public String extra = new String();
  
  public Principal connection = null;
  
  public ConnectionData parent = null;
  public ConnectionData next = null;
  
  public ConnectionData backup = null;
  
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
      && password.equalsIgnoreCase(data.password)
      && path.equalsIgnoreCase(data.path)
      && label.equalsIgnoreCase(data.label)
      && protocol.equalsIgnoreCase(data.protocol)
      && timeout == data.timeout
      && description.equalsIgnoreCase(data.description)
      && port == data.port 
      && retries == data.retries
      && flags == data.flags
      && mode == data.mode
      && startTime == data.startTime
      && endTime == data.endTime
      && notes.equalsIgnoreCase(data.notes)
      && areEqual(connection, data.connection);
    }
    
    return result;
  }
}
