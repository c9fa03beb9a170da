/*
 * Carries a stream name and bandwidth value for a bandwidth adjustment, filled either through the
 * setters or by parsing child elements, and written back as the same two elements.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bandwidth adjustment event for a stream.
 */
public class BandwidthAdjust extends Event {
    protected String stream = null;
    /**
     * -200 means unset; Event.parseInt also returns -200 when the text is not a valid integer, so
     * a malformed value looks the same as a missing one.
     */
    protected int bandwidth = -200;

    @Override
    public String eventName() {
        return "bandwidth_adjust";
    }

    /**
     * Set the new bandwidth.
     * 
     * @param bandwidth
     *            - The bandwidth value.
     */
    public void setBandwidth(final int bandwidth) {
        this.bandwidth = bandwidth;
    }

    @Override
    public void parseXml(final XmlParser xml) throws XmlProtocolException {
        // Nothing is reset before the loop, so fields absent from the message keep their previous
        // values, and a repeated element overwrites the earlier one.
        final NodeList nodes = xml.getChildNodes(xml.getNode());
        for (int i = 0; i < nodes.getLength(); ++i) {
            final Node node = nodes.item(i);
            final String name = node.getNodeName();
            if (name.equals("stream")) {
                stream = xml.getText(node);
            }
            if (name.equals("bandwidth")) {
                bandwidth = parseInt(xml.getText(node));
            }
        }
    }

    /**
     * Set the stream name.
     * 
     * @param pStream
     *            Stream name.
     */
    public void setStream(final String pStream) {
        stream = pStream;
    }

    @Override
    protected boolean writeXml(final XmlWriter xml) {
        // Both elements are written every time, so an unset bandwidth is passed to writeInt as
        // -200.
        xml.writeElement("stream", stream);
        xml.writeInt("bandwidth", bandwidth);
        return true;
    }
}
