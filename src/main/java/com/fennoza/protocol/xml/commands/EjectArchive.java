/*
 * Carries an eject_archive command whose request names a device and whose reply has no fields.
 * parseRequest reads the device from the request element's children, and writeRequestFields writes
 * it back.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EjectArchive extends Command {
	protected String device = null;

	@Override
	public String getName() {
		return "eject_archive";
	}

	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		Node node = xml.getCurrentNode();
		String nodeName;
		NodeList nl = xml.getChildNodes(node);
		// A null list, null nodes and non-element nodes are skipped. A repeated device element
		// keeps the last value, and the field keeps its old value if none is found.
		for (int i = 0; nl != null && i < nl.getLength(); i++) {
			node = nl.item(i);
			if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			nodeName = node.getNodeName();
			if (nodeName.equals("device")) {
				device = xml.getText(node);
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		xml.writeElement("device", device);
		return true;
	}

	@Override
	public void parseEvent(XmlParser xml) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		return true;
	}
}
