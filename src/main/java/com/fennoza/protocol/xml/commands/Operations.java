/*
 * Keeps a parsed operations element as two collections: the text of every <operation> child in
 * order, and the text of every other element child keyed by its element name. Parsing a request or
 * an event resets both first, and writing emits the named values before the operations, in the
 * same way for request and reply.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An operations message: named values (name, msg_id, timeout, ...) and a list of <operation>
 * entries. Numbers that are missing or unreadable read as -200.
 */
public class Operations extends Command {

	protected List operations = new LinkedList();
	protected Map values = new LinkedHashMap();

	public String getName() {
		return "operations";
	}

	public void reset() {
		operations.clear();
		values.clear();
	}

	/** The message's own name, which is not the element name that getName gives. */
	public String getMessageName() {
		return (String) values.get("name");
	}

	public long getMsgId() {
		return getLong("msg_id");
	}

	/**
	 * Long.parseLong throws NumberFormatException on null as well as on bad text, so a missing key
	 * and an unreadable one both come back as -200.
	 */
	public long getLong(String key) {
		try {
			return Long.parseLong((String) values.get(key));
		} catch (NumberFormatException e) {
			return -200;
		}
	}

	public void parseOperations(NodeList nodes, XmlParser parser) throws XmlProtocolException {
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// Text and other non-element nodes were skipped above. A repeated name overwrites its
			// value but keeps its first position in the LinkedHashMap.
			if (node.getNodeName().equals("operation")) {
				operations.add(parser.getText(node));
			} else {
				values.put(node.getNodeName(), parser.getText(node));
			}
		}
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		reset();
		parseOperations(parser.getChildNodes(parser.getCurrentNode()), parser);
	}

	/**
	 * Order across the two collections is not kept: <operation>a</operation><msg_id>5</msg_id> is
	 * written back as msg_id first, then operation.
	 */
	protected boolean writeRequestFields(XmlWriter writer) {
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			writer.writeElement((String) entry.getKey(), (String) entry.getValue());
		}
		for (Iterator it = operations.iterator(); it.hasNext();) {
			writer.writeElement("operation", (String) it.next());
		}
		return true;
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		reset();
		parseOperations(parser.getChildNodes(parser.getReplyNode()), parser);
	}

	protected boolean writeResponseFields(XmlWriter writer) {
		return writeRequestFields(writer);
	}
}
