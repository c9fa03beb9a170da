/*
 * Lists the capabilities that exist, grouped into encoder and server targets. The request has no
 * fields. On the answering side, writeResponseFields sorts every known Permission by role into
 * lists of key and description pairs, then writes the encoder and server lists. On the receiving
 * side, parseEvent reads each target element and routes its capability entries into the matching
 * list by target_name.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.permission.Permission;
import com.fennoza.protocol.permission.Role;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.common.types.NameValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Returns the list of available capabilities, per target.
 */
public class GetAvailableCapabilities extends Command
{

  /**
   * Entries are NameValue pairs: name holds the capability tag (Permission key) and value holds
   * its name or description.
   */
  private List encoderCapabilities = new LinkedList();
  private List serverCapabilities = new LinkedList();
  private List adminCapabilities = new LinkedList();

  @Override
  public String getName()
  {
    return "get_available_capabilities";
  }

  public GetAvailableCapabilities()
  {
    super();
  }

  @Override
  public void parseRequest(XmlParser p)
  {
    clear();
  }

  protected void readTarget(XmlParser p, Node n) throws XmlProtocolException
  {
    String s = n.getNodeName();
    // Children other than target are skipped.
    if (s.equals("target"))
      readTargetCapabilities(p, n);
  }

  protected void readCapability(XmlParser p, Node n, List capabilityList) throws XmlProtocolException
  {
    Node child;
    NodeList nodes;
    nodes = p.getChildNodes(n);
    // One NameValue is added per capability element, even if its tag or name child is missing; a
    // missing part stays as the NameValue default.
    NameValue capability = new NameValue();

    for (int i = 0; i < nodes.getLength(); i++) {
      child = nodes.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String s = child.getNodeName();
        if (s.equals("tag"))
          capability.name = p.getText(child);
        if (s.equals("name"))
          capability.value = p.getText(child);
      }
    }
    capabilityList.add(capability);
  }

  protected void writeCapabilityList(XmlWriter out, List capabilityList, String target)
  {
    // Null or empty lists write nothing, so no empty target element is produced.
    if (capabilityList == null)
      return;

    if (capabilityList.size() == 0)
      return;

    out.writeEmptyElement("target");
    out.writeElement("target_name", target);
    for (Iterator i = capabilityList.iterator(); i.hasNext();) {
      NameValue capability = (NameValue) i.next();
      out.writeEmptyElement("capability");
      out.writeElement("tag", capability.name);
      out.writeElement("name", capability.value);
      out.writeEndTag("capability");
    }
    out.writeEndTag("target");
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    return (true);
  }

  public void clear()
  {
    // Empties the encoder and server lists in place.
    encoderCapabilities.clear();
    serverCapabilities.clear();
  }

  @Override
  public void parseEvent(XmlParser p) throws XmlProtocolException
  {
    NodeList nodes;
    clear();
    nodes = p.getChildNodes(p.getReplyNode());

    for (int i = 0; i < nodes.getLength(); i++)
      readTarget(p, nodes.item(i));
  }

  protected void readTargetCapabilities(XmlParser p, Node parent) throws XmlProtocolException
  {
    Node n;
    NodeList params;
    String s;
    // Stays null until a target_name is seen, so capability elements before it are ignored. Only
    // the names encoder and server select a list; any other name sets null and its capabilities
    // are dropped. For example, target_name server followed by two capability elements adds two
    // entries to serverCapabilities.
    List capabilityList = null;

    params = p.getChildNodes(parent);

    for (int i = 0; i < params.getLength(); i++) {
      n = params.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        s = n.getNodeName();

        if (s.equals("target_name")) {
          String targetName = p.getText(n);
          if (targetName.equals("encoder"))
            capabilityList = encoderCapabilities;
          else
          if (targetName.equals("server"))
            capabilityList = serverCapabilities;
          else
            capabilityList = null;
        }

        if (s.equals("capability")) {
          if (capabilityList != null)
            readCapability(p, n, capabilityList);
        }

      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    // Looks up each registered name and files the Permission by role, ignoring roles other than
    // USER, SERVER and ADMIN. The lists are appended to, not reset, before being written.
    for (Iterator it = Permission.getNames().iterator(); it.hasNext();) {
      String name = (String)it.next();
      Permission permission = Permission.lookup(name);
      if (permission.getRole() == Role.USER) {
        NameValue capability = new NameValue(permission.getKey(), permission.getDescription());
        encoderCapabilities.add(capability);
      } else if (permission.getRole() == Role.SERVER) {
        NameValue capability = new NameValue(permission.getKey(), permission.getDescription());
        serverCapabilities.add(capability);
      } else if (permission.getRole() == Role.ADMIN) {
        NameValue capability = new NameValue(permission.getKey(), permission.getDescription());
        adminCapabilities.add(capability);
      }
    }

    writeCapabilityList(out, encoderCapabilities, "encoder");
    writeCapabilityList(out, serverCapabilities, "server");

    return (true);
  }

}
