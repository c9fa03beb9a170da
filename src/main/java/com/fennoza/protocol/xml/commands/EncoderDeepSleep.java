/*
 * Carries the DeepSleep command, whose request holds a time value and whose reply has no fields.
 * parseRequest reads the children straight from the DOM node rather than through the XmlParser
 * helper.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderDeepSleep extends Command {
	private int time;

	@Override
	public String getName() {
		return "DeepSleep";
	}

	@Override
	public void parseRequest(XmlParser xml) {
		Node node = xml.getCurrentNode();
		NodeList nl = node.getChildNodes();
		for (int i = 0; nl != null && i < nl.getLength(); i++) {
			node = nl.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String nodeName = node.getNodeName();
			// The name is compared ignoring case and the last time element wins; with none
			// present, time keeps its earlier value (0 on a new instance), and writeRequestFields
			// still writes that 0.
			if (nodeName.equalsIgnoreCase("time")) {
				time = getNodeInt(node);
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		xml.writeInt("time", time);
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
