/*
 * Alarm event whose body is written from an AlarmEventData object; incoming XML is not read into
 * it.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.AlarmEventData;

/**
 * Alarm event carrying alarm event data.
 */
public class Alarm extends Event {
    protected AlarmEventData data = new AlarmEventData();

    @Override
    public String eventName() {
        return "alarm";
    }

    @Override
    public void parseXml(final XmlParser parser) {
    }

    @Override
    protected boolean writeXml(final XmlWriter xml) {
        // Only a null data, which the initializer avoids unless a subclass clears it, makes toXml
        // give up and return null.
        if (data != null) {
            data.writeXml(xml);
            return true;
        }
        return false;
    }
}
