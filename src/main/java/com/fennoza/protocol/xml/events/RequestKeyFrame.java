/*
 * Event "request_key_frame" names one stream. The stream field is filled either by parseXml from a
 * "stream" child or by setStream, and writeXml emits it as a single "stream" element.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequestKeyFrame extends Event {

  protected String stream = null;

  @Override
  public String eventName() {
    return "request_key_frame";
    }

  public RequestKeyFrame() {
  }

  @Override
  public void parseXml(XmlParser parser) throws XmlProtocolException {
    NodeList nl = parser.getChildNodes(parser.getNode());
    // Children are matched by name only, so other nodes are ignored. If "stream" appears twice the
    // last one wins, and without it the field keeps its earlier value.
    for (int ii = 0; ii < nl.getLength(); ++ii) {
      Node child = nl.item(ii);
      if (child.getNodeName().equals("stream"))
        stream = parser.getText(child);
    }
  }

  public void setStream(String stream) {
    this.stream = stream;
  }

  @Override
  protected boolean writeXml(XmlWriter writer) {
    writer.writeElement("stream", stream);
    return true;
  }

}
