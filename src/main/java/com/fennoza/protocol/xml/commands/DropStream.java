/*
 * Carries a drop_stream command. The request lists stream elements, each with a stream_name and
 * any number of incoming and outgoing entries, plus an optional reason. parseStream records each
 * stream name and files incoming and outgoing entries in two maps keyed by the stream name read
 * before them. writeRequestFields writes one stream element per distinct name found in the set or
 * in either map. parseEvent only calls reset, so handling a reply empties all request state.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DropStream extends Command {
	/**
	 * Every name read from a stream_name element, including names with no entries in either map.
	 */
	protected HashSet streams = new HashSet();
	/**
	 * This map and outgoingByStream map a stream name to a List of the values from its incoming or
	 * outgoing elements, in parse order and with duplicates kept.
	 */
	protected HashMap incomingByStream = new HashMap();
	protected HashMap outgoingByStream = new HashMap();
	protected String reason = null;

	private void writeStreamList(XmlWriter xml, List l, String name) {
		if (l != null) {
			Iterator i = l.iterator();
			for (; i.hasNext();) {
				xml.writeElement(name, (String) i.next());
			}
		}
	}

	/**
	 * Does nothing when either the key or the value is null, so entries read before any
	 * stream_name are lost.
	 */
	private void addToMap(HashMap map, String channel, String ch) {
		if (channel != null && ch != null) {
			List l = (List) map.get(channel);
			if (l == null) {
				l = new LinkedList();
				map.put(channel, l);
			}
			l.add(ch);
		}
	}

	@Override
	public String getName() {
		return "drop_stream";
	}

	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		Node parent = xml.getCurrentNode();

		NodeList nl = xml.getChildNodes(parent);
		String nodeName;
		Node child;

		// Clears earlier state so a new request never merges with the previous one.
		reset();
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);
			nodeName = child.getNodeName();

			if (nodeName.equals("stream")) {
				parseStream(xml, child);
			}
			if (nodeName.equals("reason")) {
				reason = xml.getText(child);
			}
		}
	}

	protected void parseStream(XmlParser xml, Node parent) throws XmlProtocolException {
		Node child;
		String nodeName;

		NodeList nl = xml.getChildNodes(parent);
		String stream = null;
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);

			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			nodeName = child.getNodeName();

			// A second stream_name inside the same stream element switches the key for the entries
			// after it, and both names land in streams.
			if (nodeName.equals("stream_name")) {
				stream = xml.getText(child);
				streams.add(stream);
			}

			if (nodeName.equals("incoming")) {
				addIncoming(stream, xml.getText(child));
			}

			if (nodeName.equals("outgoing")) {
				addOutgoing(stream, xml.getText(child));
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		// The union makes sure a name known only through the maps, such as one added with
		// addIncoming, still gets a stream element; the set also writes each name once, in no
		// fixed order.
		Set streamNames = new HashSet();
		streamNames.addAll(incomingByStream.keySet());
		streamNames.addAll(outgoingByStream.keySet());
		streamNames.addAll(streams);

		String stream;

		for (Iterator i = streamNames.iterator(); i.hasNext();) {
			xml.writeEmptyElement("stream");

			stream = (String) i.next();
			xml.writeElement("stream_name", stream);

			writeStreamList(xml, (List) incomingByStream.get(stream), "incoming");
			writeStreamList(xml, (List) outgoingByStream.get(stream), "outgoing");

			xml.writeEndTag("stream");
		}

		xml.writeElement("reason", reason);
		return true;
	}

	public void reset() {
		streams.clear();
		incomingByStream.clear();
		outgoingByStream.clear();
		reason = null;
	}

	@Override
	public void parseEvent(XmlParser xml) {
		reset();
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		return true;
	}

	/**
	 * Returns a new set, so changes by the caller do not reach this command.
	 */
	public Set getAllStreams() {
		Set streamNames = new HashSet();
		streamNames.addAll(streams);
		streamNames.addAll(getIncomingStreams());
		streamNames.addAll(getOutgoingStreams());

		return streamNames;
	}

	/**
	 * Returns the map's live key set, which reflects later addIncoming calls and is emptied by
	 * reset.
	 */
	public Set getIncomingStreams() {
		return incomingByStream.keySet();
	}

	/**
	 * The first argument is the map key, a stream name; the second is appended to that key's list.
	 */
	public void addIncoming(String channel, String streamName) {
		addToMap(incomingByStream, channel, streamName);
	}

	public void addOutgoing(String channel, String streamName) {
		addToMap(outgoingByStream, channel, streamName);
	}

	public Set getOutgoingStreams() {
		return outgoingByStream.keySet();
	}

	public String getReason() {
		return reason;
	}

	/**
	 * The reason is not part of the string, and empty collections are left out; a command holding
	 * only stream "s" gives "DropStream: Streams = [s]".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DropStream:");
		if (streams.size() > 0) {
			sb.append(" Streams = " + streams);
		}
		if (incomingByStream.size() > 0) {
			sb.append(" Incoming = " + incomingByStream);
		}
		if (outgoingByStream.size() > 0) {
			sb.append(" Outgoing = " + outgoingByStream);
		}
		return sb.toString();
	}
}
