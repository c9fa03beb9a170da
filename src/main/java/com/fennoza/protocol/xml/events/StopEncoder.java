/*
 * Event "stop_encoder" carries an optional cause. parseXml takes the text of a "cause" child, and
 * writeXml emits the field as one "cause" element.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StopEncoder extends Event {

  /**
   * Stays null unless a "cause" child is parsed; with several such children the last one wins.
   */
  protected String cause;

  public StopEncoder() {
  }

  @Override
  public String eventName() {
    return "stop_encoder";
    }

  @Override
  public void parseXml(XmlParser parser) throws XmlProtocolException {
    NodeList nl = parser.getChildNodes(parser.getCurrentNode());
    for (int ii = 0; ii < nl.getLength(); ++ii) {
      Node child = nl.item(ii);
      if (child.getNodeName().equals("cause"))
        cause = parser.getText(child);
    }
  }

  @Override
  protected boolean writeXml(XmlWriter writer) {
    writer.writeElement("cause", cause);
    return true;
  }

}
