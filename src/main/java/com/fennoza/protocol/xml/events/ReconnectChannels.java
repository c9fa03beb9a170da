/*
 * Event "reconnect_channels" has no fields. Parsing reads nothing, and writing adds no child
 * elements but still reports success by returning true.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class ReconnectChannels extends Event {

  public ReconnectChannels() {
  }

  @Override
  public String eventName() {
    return "reconnect_channels";
  }

  @Override
  public void parseXml(XmlParser parser) {
  }

  @Override
  protected boolean writeXml(XmlWriter writer) {
    return true;
  }

}
