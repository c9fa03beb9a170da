/*
 * Event "system_status" holds one key plus an open set of named values. Parsing resets the state,
 * stores the "key" child in key and stores every other child's text in a map under the child's
 * name. Writing emits key first and then each map entry as an element. The map must exist before
 * parsing or writing, which the constructor ensures by calling reset.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SystemStatus extends Event {

  protected String key;
  protected Map attributes2;

  public SystemStatus() {
    this.reset();
  }

  @Override
  public String eventName() {
    return "system_status";
  }

  @Override
  public void parseXml(XmlParser parser) throws XmlProtocolException {
    parseNodes(parser.getChildNodes(parser.getCurrentNode()), parser);
  }

  // Every child other than "key" is stored as a name/value attribute.
  protected void parseNodes(NodeList nl, XmlParser parser) throws XmlProtocolException {
    // Resetting first makes a second parse replace the earlier contents rather than merge with
    // them.
    reset();
    for (int ii = 0; ii < nl.getLength(); ++ii) {
      Node child = nl.item(ii);
      String nodeName = child.getNodeName();
      if (nodeName.equals("key")) {
        key = parser.getText(child);
      } else {
        // A repeated element name overwrites the earlier value, so only the last one is kept.
        attributes2.put(nodeName, parser.getText(child));
      }
    }
  }

  @Override
  protected boolean writeXml(XmlWriter writer) {
    String attribName;
    String attribValue;
    // Entries come out in HashMap iteration order, not the order they were parsed in; "key" is
    // always written before them.
    Iterator keys = attributes2.keySet().iterator();
    writer.writeElement("key", key);
    for (; keys.hasNext(); ) {
      attribName = (String)keys.next();
      attribValue = (String)attributes2.get(attribName);
      writer.writeElement(attribName, attribValue);
    }
    return true;
  }

  public void reset() {
    if (attributes2 != null)
      attributes2.clear();
    // The old map is cleared and then replaced, so any caller still holding the old map sees it
    // emptied.
    attributes2 = new HashMap();
    key = null;
  }

}
