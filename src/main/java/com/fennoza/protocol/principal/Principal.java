/*
 * Principals are named identities of a fixed set of types, and each subclass only reports its type
 * string. create turns a type string into a new instance or the shared SYSTEM one, and parse reads
 * the type, name, comment, version and role child elements and goes through create. writeTo emits
 * those same elements. Equality and hashing use the exact name within one class, while sorting
 * compares names without case.
 */
package com.fennoza.protocol.principal;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Principal implements Comparable {
  
  public static final Principal SYSTEM = new SystemPrincipal();  
  
  /**
   * The type match is exact and case-sensitive. SYSTEM gives the shared instance only when the
   * name is also SYSTEM; any other name with type SYSTEM falls through to the unknown-type
   * exception.
   */
  public static Principal create(String type, String name, String comment) {
    Principal ret;
    if (type.equals("SYSTEM") && name.equals("SYSTEM")) ret = SYSTEM;
    else if (type.equals("USER")) ret = new UserPrincipal(name, comment);
    else if (type.equals("GROUP")) ret = new GroupPrincipal(name, comment);
    else if (type.equals("SERVER")) ret = new ServerPrincipal(name, comment);
    else if (type.equals("ENCODER")) ret = new EncoderPrincipal(name, comment);
    else if (type.equals("ENCODER_GROUP")) ret = new EncoderGroupPrincipal(name, comment);
    else if (type.equals("DOMAIN")) ret = new DomainPrincipal(name, comment);
    else throw new IllegalArgumentException("Unknown principal type supplied: "+type);
    return ret;
  }
  
  /**
   * Child elements are matched by node name. Unknown ones are ignored, a repeated one keeps its
   * last value, and type and name are required.
   */
  public static Principal parse(Node node, XmlParser parser) throws XmlProtocolException {
    String type = null;
    String name = null;
    String comment = null;
    String version = null;
    String role = null;
    NodeList child = node.getChildNodes();
    for (int x=0; x<child.getLength(); x++) {
      Node c = child.item(x);
      if (c.getNodeName().equals("type")) type = parser.getText(c);
      else if (c.getNodeName().equals("name")) name = parser.getText(c);
      else if (c.getNodeName().equals("comment")) comment = parser.getText(c);
      else if (c.getNodeName().equals("version")) version = parser.getText(c);
      else if (c.getNodeName().equals("role")) role = parser.getText(c);
    }
    if (type == null || name == null) {
      throw new XmlProtocolException("Couldn't parse principal, missing type or name.");
    }
    Principal ret = null;
    // Any failure from create, an unknown type included, is rethrown as XmlProtocolException.
    try {
      ret = Principal.create(type, name, comment);
      ret.setVersion(version);
      ret.setRole(role);
    } catch(Exception ex) {
      throw new XmlProtocolException("Got exception while creating principal: "+ex.getMessage());
    }
    return ret;
  }
  
  // instance variables...
  protected String name;
  protected String comment;
  protected int sortKey;
  protected String version; 
  protected String role;    
  protected int rank;       
  protected String description; 
  
  /**
   * A null name is rejected, and a null comment is stored as the empty string.
   */
  public Principal(String name, String comment) {
    if (name == null) {
      throw new IllegalArgumentException("Name can't be null.");
    } else {
      this.name = name;
    }    
    this.comment = comment == null? "": comment;
    sortKey = -1;
    version = null;
    role = null;
    rank = -2;
    description = null;
  }
  
  public int compareName(Principal p) {
    return String.CASE_INSENSITIVE_ORDER.compare(name, p.name);
  }
  
  /**
   * Requires the same concrete class and the same case-sensitive name, so a USER and a GROUP with
   * one name are unequal. hashCode uses the name alone and is consistent with this.
   */
  public final boolean equals(Object o) {
    return o != null && o.getClass().equals(getClass()) && ((Principal)o).name.equals(name);
  }
  
  public final int hashCode() {
    return name.hashCode();
  }
  
  /**
   * Casts without a check, so a non-Principal argument throws ClassCastException. The order
   * ignores case and type, so "Bob" and "bob" compare as 0 although equals treats them as
   * different.
   */
  public int compareTo(Object o) {
    return this.compareName((Principal)o);
  }
  
  public final String getName() {
    return this.name;
  }
  
  public String getLabel() {
    return this.getName();
  }
  
  public abstract String getType();
  
  public void setVersion(String v) {
    version = v;
  }
  
  public void setRole(String r) {
    role = r;
  }
  
  /**
   * Writes the elements parse reads back, with a null comment written as empty.
   */
  public void writeTo(XmlWriter writer) {
    writer.writeElement("type", getType());
    writer.writeElement("name", name);
    writer.writeElement("comment", comment == null? "": comment);
    writer.writeElement("version", version);
    writer.writeElement("role", role);
  }
  
  public String toString() {
    return this.getLabel();
  }
}
