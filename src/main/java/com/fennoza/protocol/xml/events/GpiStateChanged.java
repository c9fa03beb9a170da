/*
 * Reports a general purpose input pin number and its new boolean state, read from and written as
 * pin_number and new_state elements.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Event indicating the new state of a general purpose input pin.
 */
public class GpiStateChanged extends Event {
    private int pinNumber;
    private boolean newState;

    @Override
    public String eventName() {
        return "gpi_state_changed";
    }

    @Override
    public void parseXml(final XmlParser xml) throws XmlProtocolException {
        final NodeList nl = xml.getChildNodes(xml.getCurrentNode());
        for (int i = 0; i < nl.getLength(); ++i) {
            final Node node = nl.item(i);
            final String name = node.getNodeName();
            if (name.equals("pin_number")) {
                // Unlike Event.parseInt, Integer.parseInt throws NumberFormatException on bad
                // text, and that exception leaves parseXml.
                pinNumber = Integer.parseInt(xml.getText(node));
            }
            if (name.equals("new_state")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, including null, gives false.
                newState = Boolean.parseBoolean(xml.getText(node));
            }
        }

    }

    @Override
    protected boolean writeXml(final XmlWriter xml) {
        xml.writeInt("pin_number", pinNumber);
        xml.writeBooleanElement("new_state", newState);
        return true;
    }
}
