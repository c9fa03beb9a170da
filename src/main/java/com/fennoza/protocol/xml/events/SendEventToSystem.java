/*
 * Carries one other event as the body of a send_event_to_system message. parseXml builds the
 * wrapped event from the first element child, choosing its type by that child's name, and writeXml
 * emits it again; writing returns false until a parse has set it.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.ProtocolHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SendEventToSystem extends Event {

  /**
   * Stays null when the message has no element child, for example only text or nothing at all.
   */
  private Event innerEvent;

  public SendEventToSystem() {
  }

  @Override
  public String eventName() {
    return "send_event_to_system";
  }

  // The first element child is parsed as the wrapped event.
  @Override
  public void parseXml(XmlParser parser) throws XmlProtocolException {
    NodeList nl = parser.getChildNodes(parser.getNode());
    for (int ii = 0; ii < nl.getLength(); ++ii) {
      Node child = nl.item(ii);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String childName = child.getNodeName();
        // A separate parser is set on the child node, so the inner event reads its own subtree.
        XmlParser childParser = new XmlParser();
        childParser.setNode(child);
        Event newEvent = ProtocolHandler.createEvent(childName);
        newEvent.parseXml(childParser);
        innerEvent = newEvent;
        if (innerEvent != null)
          break;
      }
    }
  }

  // The wrapped event is written inside an element of its own name, as parseXml reads it.
  @Override
  protected boolean writeXml(XmlWriter writer) {
    if (innerEvent == null)
      return false;
    writer.writeEmptyElement(innerEvent.eventName());
    boolean written = innerEvent.writeXml(writer);
    writer.writeEndTag(innerEvent.eventName());
    return written;
  }

}
