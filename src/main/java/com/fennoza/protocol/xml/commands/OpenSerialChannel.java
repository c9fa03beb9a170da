/*
 * Carries an open_serial_channel command whose request names a TCP port, a serial port and a baud
 * rate; the reply carries no fields. All three values must be set before the request can be
 * written.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenSerialChannel extends Command {
  protected int tcpPort;
  protected int baud;
  protected String serialPort;

  public OpenSerialChannel()
  {
    tcpPort = -1;
    baud    = -1;
    serialPort = null;
  }

  @Override
  public String getName()
  {
    return ("open_serial_channel");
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
        // Uses Integer.parseInt directly, so a non-numeric tcp_port or baud throws
        // NumberFormatException out of parseRequest.
        tcpPort = Integer.parseInt(parser.getText(node));
      }

      if (nodeName.equals("serial_port")) {
        serialPort = parser.getText(node);
      }

      if (nodeName.equals("baud")) {
        baud = Integer.parseInt(parser.getText(node));
      }

    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter writer)
  {
    // The TCP port must be positive and the serial port non-null, while a baud of 0 passes and
    // only the -1 default fails. When any check fails, nothing is written and false is returned.
    if ((tcpPort > 0) && (serialPort != null) && (baud >= 0)) {
      writer.writeInt("tcp_port",tcpPort);
      writer.writeElement("serial_port",serialPort);
      writer.writeInt("baud",baud);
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
