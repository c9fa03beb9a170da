/*
 * Builds and reads a register_interest request. Parsing clears sources and events and refills them
 * from <source> and <interest> children in document order. Writing emits every source, then every
 * interest, then timeout. The reply carries no fields in either direction.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Asks the server for the named events of the named sources ("*" is every source) for timeout
 * seconds. Each event name is written as an <interest> element, since an element whose name
 * starts with "event" would be taken by XmlStreamBuffer for the start of an event.
 */
public class RegisterInterest extends Command {

	protected List sources = new LinkedList();
	protected List events = new LinkedList();
	protected int timeout = -200;

	@Override
	public String getName() {
		return "register_interest";
	}

	public void addSource(String source) {
		sources.add(source);
	}

	public void addEvent(String event) {
		events.add(event);
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Both getters return the live lists, so changes made by callers appear in the next write.
	 */
	public List getSources() {
		return sources;
	}

	public List getEvents() {
		return events;
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		// timeout is not cleared here, so a request with no <timeout> child keeps the previous
		// value, which is -200 for a new instance.
		sources.clear();
		events.clear();
		NodeList list = parser.getChildNodes(parser.getCurrentNode());
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().equals("source")) {
				sources.add(parser.getText(n));
			} else if (n.getNodeName().equals("interest")) {
				events.add(parser.getText(n));
			} else if (n.getNodeName().equals("timeout")) {
				timeout = parseInt(parser.getText(n));
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		// writeInt is called for timeout even while it is still -200.
		for (Iterator it = sources.iterator(); it.hasNext();) {
			writer.writeElement("source", (String) it.next());
		}
		for (Iterator it = events.iterator(); it.hasNext();) {
			writer.writeElement("interest", (String) it.next());
		}
		writer.writeInt("timeout", timeout);
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		return true;
	}
}
