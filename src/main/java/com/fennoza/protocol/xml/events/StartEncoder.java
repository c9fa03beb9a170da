/*
 * Event "start_encoder" has no payload. Parsing ignores the element's content, and writing emits
 * nothing but still reports success by returning true.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class StartEncoder extends Event {

  public StartEncoder() {
  }

  @Override
  public String eventName() {
    return "start_encoder";
    }

  @Override
  public void parseXml(XmlParser parser) {
  }

  @Override
  protected boolean writeXml(XmlWriter writer) {
    return true;
  }

}
