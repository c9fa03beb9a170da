/*
 * Asks for every capability one principal holds, grouped by the target it applies to. The request
 * is a principal element; parseRequest also reads an optional type. parseEvent turns the reply's
 * target elements into parsedTargets, a TreeMap from a target Principal to a list of capability
 * name strings. writeResponseFields writes from capabilitiesByTarget instead, which maps a
 * Principal to Permission objects, emitting one target element per key. clear() runs first in both
 * parse methods.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.permission.Permission;
import com.fennoza.protocol.principal.Principal;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.logging.Loggers;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get the capabilities (permissions) of the given principal, grouped by target.
 */
public class GetAllCapabilities extends Command
{

  private String principal;
  private String type;
  /**
   * Keys are Principal targets, and values are collections of Permission whose keys are written as
   * capability names.
   */
  private Map capabilitiesByTarget;

  /**
   * A TreeMap, so the Principal keys must be mutually comparable and are iterated in sorted order.
   * The values are lists of capability name strings exactly as received. Each parseEvent replaces
   * the map.
   */
  private Map parsedTargets;

  @Override
  public String getName()
  {
    return "get_all_capabilities";
  }

  public GetAllCapabilities()
  {
    super();
    principal = null;
    capabilitiesByTarget = null;
  }

  @Override
  public void parseRequest(XmlParser p) throws XmlProtocolException
  {
    Node n;
    NodeList nodes;
    String s;

    // clear() does not reset type, so type keeps its earlier value when the request has no type
    // element.
    clear();

    nodes = p.getChildNodes(p.getCurrentNode());

    for (int i = 0; i < nodes.getLength(); i++) {
      n = nodes.item(i);

      s = n.getNodeName();

      if (s.equals("principal")) {
        principal = p.getText(n);
      }
      if (s.equals("type")) {
        type = p.getText(n);
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    // Only principal goes into the request.
    out.writeElement("principal", principal);

    return (true);
  }


  public void clear()
  {
    principal = null;
    if (capabilitiesByTarget != null) {
      // Each value collection is emptied in place before the map is cleared and dropped. Any
      // caller still holding one of those collections sees it emptied.
      for (Iterator i = capabilitiesByTarget.values().iterator(); i.hasNext();) {
        ((Collection)i.next()).clear();
      }
      capabilitiesByTarget.clear();
    }
    capabilitiesByTarget = null;
  }

  @Override
  public void parseEvent(XmlParser p) throws XmlProtocolException
  {
    Node n;
    NodeList nodes;
    String s;
    clear();
    parsedTargets = new TreeMap();

    nodes = p.getChildNodes(p.getReplyNode());

    // Elements other than target, principal and type are ignored. Reading stops at once if the
    // reply node has no child list.
    for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
      n = nodes.item(i);

      s = n.getNodeName();

      // A target contributes an entry only if it has both a name and a type. Capabilities are
      // gathered whether they come before or after those two elements.
      if (s.equals("target")) { //the type and name of the target, and the capabilities
        NodeList ch = n.getChildNodes();
        String targetType = null;
        String targetName = null;
        List capList = new LinkedList();
        for (int j = 0; j < ch.getLength(); j++) {
          Node child1 = ch.item(j);
          if (child1.getNodeName().equals("name")) { //the name of the target
            targetName = p.getText(child1);
          } else if (child1.getNodeName().equals("type")) { //the type of the target
            targetType = p.getText(child1);
          } else if (child1.getNodeName().equals("capabilities")) { //the capabilities on the target
            NodeList cap = child1.getChildNodes();
            for (int k = 0; k < cap.getLength(); k++) {
              Node child2 = cap.item(k);
              if (child2.getNodeName().equals("capability")) {
                String capabilityName = p.getText(child2);
                capList.add(capabilityName);
              }
            }
          }
        }
        if (targetName != null && targetType != null) {
          // The third argument is an empty string. When create yields null, the target is logged
          // and skipped, and its capabilities are lost.
          Principal target = Principal.create(targetType, targetName, "");
          if (target == null) {
            Loggers.getLogger().warning("Got an unknown target in a response to get all capabilities, couldn't construct the principal object.");
          } else {
            // A target that compares equal to an earlier one replaces that earlier entry in the
            // TreeMap.
            parsedTargets.put(target, capList);
          }
        } else {
          Loggers.getLogger().warning("Got an unknown target in a response to get all capabilities, missing name or type.");
        }
      } else if (s.equals("principal")) { //the name of the resource that is the principal for the capabilities
        principal = p.getText(n);
      } else if (s.equals("type")) { //the type of the principal
        type = p.getText(n);
      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    if (principal != null) {
      out.writeElement("principal", principal);
    }

    if (type != null) {
      out.writeElement("type", type);
    }

    if (capabilitiesByTarget != null) {
      for (Iterator it = capabilitiesByTarget.keySet().iterator(); it.hasNext();) {
        Principal target = (Principal)it.next();
        // Each key is written as a target element holding name, type and a capabilities list. A
        // null collection still produces an empty capabilities element.
        out.writeEmptyElement("target");
        out.writeElement("name", target.getName());
        out.writeElement("type", target.getType());
        Collection capabilities = (Collection)capabilitiesByTarget.get(target);

        out.writeEmptyElement("capabilities");
        if (capabilities!=null) {
          for (Iterator i = capabilities.iterator(); i.hasNext();) {
            Permission permission = (Permission)i.next();
            out.writeElement("capability", permission.getKey());
          }
        }
        out.writeEndTag("capabilities");
        out.writeEndTag("target");
      }
    }
    return (true);
  }

}
