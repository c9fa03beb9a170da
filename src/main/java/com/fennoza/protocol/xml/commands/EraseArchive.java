/*
 * Asks for an archive to be erased, naming the device (server) and the archive type as two text
 * fields. parseRequest fills the fields from the current node's element children, and
 * writeRequestFields writes them back out. The reply carries nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Erase an archive on the given server (device) and of given type.
 */
public class EraseArchive extends Command
{
  protected String device;
  protected String type;

  @Override
  public String getName()
  {
    return "erase_archive";
  }

  public EraseArchive()
  {
    // Both fields stay null until parseRequest sees the matching element; writeRequestFields
    // passes them on regardless.
    device = null;
    type = null;
  }

  @Override
  public void parseRequest(XmlParser p) throws XmlProtocolException
  {
    Node n;
    NodeList params;
    String s;

    params = p.getChildNodes(p.getCurrentNode());

    for (int i = 0; params != null && i < params.getLength(); i++) {
      n = params.item(i);

      // Only element children are inspected, so whitespace text between tags is skipped. A
      // repeated device or type element overwrites the earlier value.
      if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
        s = n.getNodeName();

        if (s.equals("device")) {
          device = p.getText(n);
        } else if (s.equals("type")) {
          type = p.getText(n);
        }
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    out.writeElement("device", device);
    out.writeElement("type", type);
    return (true);
  }

  @Override
  public void parseEvent(XmlParser p)
  {
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    return (true);
  }
}
