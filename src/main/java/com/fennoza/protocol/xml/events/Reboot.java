/*
 * Reboot event with an optional type string, read from a type child element and written only when
 * set.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reboot event with an optional reboot type.
 */
public class Reboot extends Event {
	protected String type = null;

	@Override
	public String eventName() {
		return "reboot";
	}

	@Override
	public void parseXml(final XmlParser xml) throws XmlProtocolException {
		// type is not reset before parsing, so a message without a type element keeps any earlier
		// value; the last type element wins.
		final NodeList nl = xml.getChildNodes(xml.getCurrentNode());
		for (int i = 0; i < nl.getLength(); ++i) {
			final Node node = nl.item(i);
			if (node.getNodeName().equals("type")) {
				type = xml.getText(node);
			}
		}
	}

	@Override
	protected boolean writeXml(final XmlWriter xml) {
		// Skipping the element when type is null leaves the body empty instead of passing a null
		// value to writeElement.
		if (type != null) {
			xml.writeElement("type", type);
		}
		return true;
	}
}
