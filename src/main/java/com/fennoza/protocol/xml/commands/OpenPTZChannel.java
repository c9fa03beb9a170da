/*
 * Carries an open_p_t_z_channel command whose request holds a TCP port and whose reply carries
 * nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenPTZChannel extends Command {
  protected int tcpPort;

  public OpenPTZChannel()
  {
    // -1 marks the port as unset.
    tcpPort = -1;
  }

  @Override
  public String getName()
  {
    return ("open_p_t_z_channel");
  }

  @Override
  public void parseRequest(XmlParser parser)
  throws XmlProtocolException
  {
    NodeList fields = parser.getChildNodes(parser.getCurrentNode());

    for (int i = 0; i < fields.getLength(); i++) {
      Node node = fields.item(i);
      String nodeName = node.getNodeName();

      if (nodeName.equals("tcp_port")) {
        tcpPort = parseInt(parser.getText(node));
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter writer)
  {
    // A port of zero or less, including the unset -1, makes the request write nothing and return
    // false.
    if (tcpPort > 0) {
      writer.writeInt("tcp_port",tcpPort);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void parseEvent(XmlParser parser) {}

  @Override
  protected boolean writeResponseFields(XmlWriter writer)
  {
    return true;
  }
}
