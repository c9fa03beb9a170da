/*
 * Extends GetStream with port, group, session and viewer timeout for an open_stream command. Each
 * parse and write method runs the GetStream version first and then handles its own elements, so
 * these follow the inherited ones. Port and session are stored as the text read, and getPort and
 * getSession convert them to integers.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenStream extends GetStream {
  protected String session;
  protected String group;
  protected String port;
  /**
   * Defaults to 0, and 0 is written when no viewer_timeout element was read.
   */
  protected int viewerTimeout;

  public OpenStream()
  {
    port     = null;
    group    = null;
    session  = null;
    viewerTimeout = 0;
  }

  @Override
  public String getName()
  {
    return ("open_stream");
  }

  @Override
  public void parseRequest(XmlParser parser)
  throws XmlProtocolException
  {
    // The superclass reads its elements from the same node first; this loop then scans the same
    // children for the four extra ones.
    super.parseRequest(parser);

    NodeList fields = parser.getChildNodes(parser.getCurrentNode());
    for (int i = 0; i < fields.getLength(); i++) {
      Node node = fields.item(i);
      String nodeName = node.getNodeName();

      if (nodeName.equals("port"))
        port = parser.getText(node);
      if (nodeName.equals("group"))
        group = parser.getText(node);
      if (nodeName.equals("session"))
        session = parser.getText(node);
      if (nodeName.equals("viewer_timeout")) {
        viewerTimeout = parseInt(parser.getText(node));
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter writer)
  {
    // port, group and session are passed to the writer even when still null, and this method
    // returns true in every case.
    super.writeRequestFields(writer);
    writer.writeElement("port", port);
    writer.writeElement("group", group);
    writer.writeElement("session", session);
    writer.writeInt("viewer_timeout",viewerTimeout);
    return true;
  }

  @Override
  protected boolean writeResponseFields(XmlWriter writer)
  {
    // The response adds only the session to what GetStream writes, and writeExtraFields writes the
    // session alone.
    super.writeResponseFields(writer);
    writer.writeElement("session", session);
    return true;
  }

  @Override
  protected boolean writeExtraFields(XmlWriter writer)
  {
    writer.writeElement("session", session);
    return true;
  }

  @Override
  public void parseEvent(XmlParser parser)
  throws XmlProtocolException
  {
 super.parseEvent(parser);

    /* get session */
    NodeList fields = parser.getChildNodes(parser.getReplyNode());
    for (int i = 0; (fields != null) && (i < fields.getLength()); i++) {
      Node field = fields.item(i);
      String nodeName = field.getNodeName();
      if (nodeName.equals("session"))
        session = parser.getText(field);
    }
  }

  /**
   * Converts the stored text with the inherited parseInt on each call.
   */
  public int getPort()
  {
    return parseInt(port);
  }

  public int getSession()
  {
    return (parseInt(session));
  }

  public int getViewerTimeout()
  {
    return viewerTimeout;
  }
}
