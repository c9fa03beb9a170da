/*
 * Carries one id for cache invalidation, parsed from an id child element and written back as one.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Event requesting invalidation of the cache for the given id.
 */
public class InvalidateCache extends Event {
    private String id;

    @Override
    public String eventName() {
        return "invalidate_cache";
    }

    @Override
    public void parseXml(final XmlParser parser) {
        // Clearing first means a message without an id element leaves id null instead of an
        // earlier value.
        clearId();
        
        Node node = parser.getNode();

        final NodeList nl = node.getChildNodes();
        // The loop tolerates a null child list and null items; names match case-insensitively,
        // text is trimmed, and the last id element wins.
        for (int i = 0; i < (nl == null ? 0 : nl.getLength()); ++i){
            node = nl.item(i);
            if (node == null) {
                continue;
            }
            
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (node.getNodeName().equalsIgnoreCase("id")) {
                id = node.getTextContent().trim();
            }
       }
    }

    @Override
    protected boolean writeXml(final XmlWriter xml) {
        xml.writeElement("id", id);
        return true;
    }

    public void clearId() {
        id = null;
    }
}
