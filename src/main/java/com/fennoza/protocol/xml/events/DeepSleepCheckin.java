/*
 * Carries an encoder name, wake time and next check-in time for a deep-sleep check-in, and derives
 * a mode string from the wake time after parsing.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deep sleep check-in event with wake time and next check-in time.
 */
public class DeepSleepCheckin extends Event {
    protected String encoderName;
    protected long wakeTime;
    protected long nextCheckin;
    protected String mode;

    /**
     * A wake time of 0 gives "disabled", Long.MAX_VALUE gives "alarms", and anything else "timed";
     * a malformed waketime parsed to -200 therefore gives "timed".
     */
    private void updateMode() {
        if (wakeTime == 0L) {
            mode = "disabled";
        } else if (wakeTime == Long.MAX_VALUE) {
            mode = "alarms";
        } else {
            mode = "timed";
        }
    }

    @Override
    public String eventName() {
        return "deepsleep_checkin";
    }

    @Override
    public void parseXml(final XmlParser xml) throws XmlProtocolException {
        final NodeList nl = xml.getChildNodes(xml.getNode());
        for (int i = 0; i < nl.getLength(); ++i) {
            final Node node = nl.item(i);
            final String name = node.getNodeName();
            if (name.equals("encodername")) {
                encoderName = xml.getText(node);
            } else if (name.equals("waketime")) {
                wakeTime = parseLong(xml.getText(node));
            } else if (name.equals("nextcheckin")) {
                nextCheckin = parseLong(xml.getText(node));
            }
        }

        // mode is set only here, so it stays null until parseXml has run.
        updateMode();
    }

    @Override
    protected boolean writeXml(final XmlWriter xml) {
        xml.writeElement("encodername", encoderName);
        // mode is not written out; only the three raw values are.
        xml.writeLong("waketime", wakeTime);
        xml.writeLong("nextcheckin", nextCheckin);
        return true;
    }
}
