/*
 * Asks which capabilities a principal has on one target. The request holds the principal and
 * target names. parseEvent reads the reply's principal, target and capability names, and resolves
 * each name to a Permission through Permission.lookup. writeResponseFields writes those
 * permissions back by key. Both parse methods call clear() first.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.permission.Permission;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.logging.Loggers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get the capabilities (permissions) that the given principal has on the given target.
 */
public class GetCapabilities extends Command
{

  private String target;
  private String principal;
  private List capabilities;

  @Override
  public String getName()
  {
    return "get_capabilities";
  }

  public GetCapabilities()
  {
    super();
    target = null;
    principal = null;
    capabilities = null;
  }

  @Override
  public void parseRequest(XmlParser p) throws XmlProtocolException
  {
    Node n;
    NodeList nodes;
    String s;

    clear();

    nodes = p.getChildNodes(p.getCurrentNode());

    for (int i = 0; i < nodes.getLength(); i++) {
      n = nodes.item(i);

      s = n.getNodeName();

      if (s.equals("principal")) {
        principal = p.getText(n);
      } else if (s.equals("target")) {
        target = p.getText(n);
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    out.writeElement("principal", principal);
    out.writeElement("target", target);
    return (true);
  }


  public void clear()
  {
    target = null;
    principal = null;
    // The old list is emptied in place before being dropped, so any caller still holding it sees
    // it emptied.
    if (capabilities != null)
      capabilities.clear();
    capabilities = null;
  }

  @Override
  public void parseEvent(XmlParser p) throws XmlProtocolException
  {
    Node n, child;
    NodeList child_list, nodes;
    String s;

    clear();
    // After parseEvent the list is non-null, and it is empty if the reply had no capabilities
    // element.
    capabilities = new LinkedList();

    nodes = p.getChildNodes(p.getReplyNode());

    for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
      n = nodes.item(i);

      s = n.getNodeName();

      if (s.equals("capabilities")) { //the capabilities list
        child_list = n.getChildNodes();
        for (int j = 0; j < child_list.getLength(); j++) {
          child = child_list.item(j);
          if (child.getNodeName().equals("capability")) {
            String capabilityName = p.getText(child);
            // Unknown names are logged with the name and skipped. For example, two capability
            // entries where one name is unknown leave a list of size 1.
            Permission permission = Permission.lookup(capabilityName);
            if (permission != null)
              capabilities.add(permission);
            else
              Loggers.getLogger().warning("Got an unknown capability in a response to get capabilities: " + capabilityName);
          }
        }
      } else if (s.equals("principal")) { //the name of the resource that is the principal for the capabilities
        principal = p.getText(n);
      } else if (s.equals("target")) { //the name of the resource that is the target of the capability
        target = p.getText(n);
      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    if (principal != null)
      out.writeElement("principal", principal);

    if (target != null)
      out.writeElement("target", target);

    // The capabilities wrapper is always written and is empty when the list is null. principal and
    // target are written only when set.
    out.writeEmptyElement("capabilities");
    if (capabilities != null) {
      for (Iterator i = capabilities.iterator(); i.hasNext();) {
        Permission permission = (Permission) i.next();
        out.writeElement("capability", permission.getKey());
      }
    }
    out.writeEndTag("capabilities");

    return (true);
  }

}
