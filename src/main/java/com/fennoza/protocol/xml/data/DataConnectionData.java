/*
 * Holds a named connection with a purpose and a list of connections; equals compares name and
 * purpose ignoring case and the lists element by element in order.
 */
package com.fennoza.protocol.xml.data;

import java.util.LinkedList;
import java.util.List;

public class DataConnectionData {

  public DataConnectionData() {
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DataConnectionData)) { return false; }
    DataConnectionData obj = (DataConnectionData)o;
    return name.equalsIgnoreCase(obj.name)
      && purpose.equalsIgnoreCase(obj.purpose)
      && connections.equals(obj.connections);	 
  }
  
  /**
   * Both strings must stay non-null, because equals calls equalsIgnoreCase on them directly.
   */
  public String name = "";
  public String purpose = "";
  public List connections = new LinkedList();
}
