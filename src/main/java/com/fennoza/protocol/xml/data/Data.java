/*
 * Contract for model objects that write themselves to an XmlWriter and fill themselves from a DOM
 * node, reporting whether parsing succeeded.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;

public interface Data {
    void writeXml(XmlWriter writer);
    boolean parseXml(Node node);
}
