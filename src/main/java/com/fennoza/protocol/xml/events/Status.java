/*
 * Event "status" reports a stream and its state. parseXml copies the "stream" and "state" children
 * into fields, the getters expose them, and writeXml emits both elements in stream-then-state
 * order.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Status extends Event {

  private String stream = null;
  private String state = null;

  public Status() {
  }

  @Override
  public String eventName() {
    return "status";
  }

  @Override
  public void parseXml(XmlParser parser) throws XmlProtocolException {
    NodeList nl = parser.getChildNodes(parser.getCurrentNode());
    // Both names are tested against every child. A repeated child overwrites the earlier value,
    // and a missing one leaves its field as it was, which is null on a fresh instance.
    for (int ii = 0; ii < nl.getLength(); ++ii) {
      Node child = nl.item(ii);
      String nodeName = child.getNodeName();
      if (nodeName.equals("stream"))
        stream = parser.getText(child);
      if (nodeName.equals("state"))
        state = parser.getText(child);
    }
  }

  @Override
  protected boolean writeXml(XmlWriter writer) {
    writer.writeElement("stream", stream);
    writer.writeElement("state", state);
    return true;
  }

  public String getStream() {
    return stream;
  }

  public String getState() {
    return state;
  }

}
