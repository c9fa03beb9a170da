/*
 * Carries a connection_info command. The request names a type and a connection and may carry a
 * bw_only flag. The reply lists video and data groups, and each group holds one or more
 * connections. parseEvent hands each video element to parseVideo and each data element to
 * parseData; both build per-connection records through parseConnection and append the group to a
 * list. writeResponseFields writes those lists back in the same layout through writeConnection,
 * where bwOnly trims each connection to its component name and two bandwidths. The group lists are
 * created on first use and nothing in this class clears them, so they grow across parseEvent calls
 * on one instance.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.ConnectionData;
import com.fennoza.protocol.xml.data.DataConnectionData;
import com.fennoza.protocol.xml.data.VideoConnectionData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectionInfo extends Command {
	protected String type = null;
	protected String connection = null;
	/**
	 * Becomes true from the mere presence of a bw_only element in the request; once set it also
	 * shortens every connection that writeConnection writes.
	 */
	protected boolean bwOnly = false;
	/**
	 * This list and dataConnections hold VideoConnectionData and DataConnectionData groups in
	 * parse order; each stays null until the first group of its kind is parsed, which is why
	 * writeResponseFields tests for null before iterating.
	 */
	protected List videoConnections = null;
	protected List dataConnections = null;

	/**
	 * Unknown elements are ignored, and a repeated element keeps its last value.
	 */
	protected ConnectionData parseConnection(XmlParser xml, Node parent, String name) throws XmlProtocolException {
		Node child;
		String nodeName;

		NodeList nl = xml.getChildNodes(parent);
		ConnectionData data = new ConnectionData();
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);

			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			nodeName = child.getNodeName();
			if (nodeName.equals("component_name")) {
				data.hostName = xml.getText(child);
			}
			if (nodeName.equals("username")) {
				data.userName = xml.getText(child);
			}
			if (nodeName.equals("role")) {
				data.role = xml.getText(child);
			}
			if (nodeName.equals("state")) {
				data.state = xml.getText(child);
			}
			if (nodeName.equals("transport")) {
				data.transport = xml.getText(child);
			}
			if (nodeName.equals("remote_address")) {
				data.remoteAddress = xml.getText(child);
			}
			// The two totals are read as long, every other number as int, through the inherited
			// parse helpers.
			if (nodeName.equals("remote_port")) {
				data.port = parseInt(xml.getText(child));
			}
			if (nodeName.equals("local_address")) {
				data.localAddress = xml.getText(child);
			}
			if (nodeName.equals("local_port")) {
				data.localPort = parseInt(xml.getText(child));
			}
			if (nodeName.equals("connected_time")) {
				data.connectedTime = parseInt(xml.getText(child));
			}
			if (nodeName.equals("inc_bw")) {
				data.incomingBandwidth = parseInt(xml.getText(child));
			}
			if (nodeName.equals("out_bw")) {
				data.outgoingBandwidth = parseInt(xml.getText(child));
			}
			if (nodeName.equals("total_sent")) {
				data.totalSent = parseLong(xml.getText(child));
			}
			if (nodeName.equals("total_rcvd")) {
				data.totalReceived = parseLong(xml.getText(child));
			}
			if (nodeName.equals("encryption")) {
				data.encryption = xml.getText(child);
			}
		}

		// groupName is left untouched when no group name is known yet. That happens when the group's
		// name element comes after its connections.
		if (name != null) {
			data.groupName = name;
		}

		return data;
	}

	@Override
	public String getName() {
		return "connection_info";
	}

	/**
	 * Drops everything up to and including the first '/', then cuts at the first ':', so
	 * "udp/hostA:5000" becomes "hostA" and a bare "hostA" passes unchanged. In this class it is
	 * only called with a non-null string, since writeConnection checks first.
	 */
	protected String stripNamespace(String ip) {

		int i = ip.indexOf('/');
		if (i != -1) {
			ip = ip.substring(i + 1);
		}

		// If there is a colon, remove it and everything after it
		i = ip.indexOf(':');
		if (i != -1) {
			ip = ip.substring(0, i);
		}

		return ip;
	}

	/**
	 * Reads the request's direct children. type and connection keep the last value seen, and only
	 * the presence of bw_only matters, not its text. Fields are not reset first, so values from an
	 * earlier parse survive unless the new request sets them again.
	 */
	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		String nodeName;
		Node node;
		Node parent = xml.getCurrentNode();

		NodeList nl = xml.getChildNodes(parent);
		for (int i = 0; i < nl.getLength(); i++) {
			node = nl.item(i);
			nodeName = node.getNodeName();

			if (nodeName.equals("type")) {
				type = xml.getText(node);
			}
			if (nodeName.equals("connection")) {
				connection = xml.getText(node);
			}
			if (nodeName.equals("bw_only")) {
				bwOnly = true;
			}
		}
	}

	/**
	 * Builds one video group holding a name, at most one incoming connection (a second one
	 * replaces the first) and any number of outgoing ones. Each connection gets the name read so
	 * far, so name must precede incoming and outgoing for the connections to carry it.
	 */
	protected void parseVideo(XmlParser xml, Node parent) throws XmlProtocolException {
		Node child;
		String nodeName;

		NodeList nl = xml.getChildNodes(parent);
		VideoConnectionData data = new VideoConnectionData();
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);
			nodeName = child.getNodeName();

			if (nodeName.equals("name")) {
				data.name = xml.getText(child);
			}

			if (nodeName.equals("incoming")) {
				data.connection = parseConnection(xml, child, data.name);
			}
			if (nodeName.equals("outgoing")) {
				data.connections.add(parseConnection(xml, child, data.name));
			}
		}

		// Created lazily; the group is appended even when none of its children were recognised.
		if (videoConnections == null) {
			videoConnections = new LinkedList();
		}
		videoConnections.add(data);
	}

	/**
	 * A null entry writes nothing, so a video group with no incoming connection produces no
	 * incoming element. The element is opened by writeEmptyElement and closed by
	 * writeEndTag(nodeName), with every child written between them. The Object argument is cast to
	 * ConnectionData, so only such records may be passed in.
	 */
	protected void writeConnection(XmlWriter xml, String nodeName, Object data) {
		if (data != null) {
			ConnectionData d = (ConnectionData) data;
			xml.writeEmptyElement(nodeName);
			xml.writeElement("component_name", d.hostName);
			if (!bwOnly) {
				xml.writeElement("username", d.userName);
				xml.writeElement("role", d.role);
				xml.writeElement("state", d.state);
				xml.writeElement("transport", d.transport);
				// stripNamespace would fail on null, hence the check; the address is written
				// without any prefix before '/' or port after ':'.
				xml.writeElement("remote_address", d.remoteAddress == null ? null : stripNamespace(d.remoteAddress));
				xml.writeInt("remote_port", d.port);
				xml.writeElement("local_address", d.localAddress);
				xml.writeInt("local_port", d.localPort);
				xml.writeInt("connected_time", d.connectedTime);
				xml.writeElement("encryption", d.encryption);
				xml.writeLong("total_sent", d.totalSent);
				xml.writeLong("total_rcvd", d.totalReceived);
			}
			// The bandwidth figures are written whether or not bwOnly is set.
			xml.writeInt("inc_bw", d.incomingBandwidth);
			xml.writeInt("out_bw", d.outgoingBandwidth);
			xml.writeEndTag(nodeName);
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		xml.writeElement("type", type);
		xml.writeElement("connection", connection);
		// Written with no content, since parseRequest only tests for the element's presence.
		if (bwOnly) {
			xml.writeStartTag("bw_only", null, true);
		}

		return true;
	}

	@Override
	public void parseEvent(XmlParser xml) throws XmlProtocolException {
		Node child;
		String nodeName;

		// Only video and data children of the reply node are handled; any other child is skipped.
		Node parent = xml.getReplyNode();
		NodeList nl = xml.getChildNodes(parent);
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);
			nodeName = child.getNodeName();

			if (nodeName.equals("video")) {
				parseVideo(xml, child);
			}
			if (nodeName.equals("data")) {
				parseData(xml, child);
			}
		}
	}

	/**
	 * Same shape as parseVideo, but every connection element goes into one list and purpose is
	 * kept as text; each connection takes the group name read before it.
	 */
	protected void parseData(XmlParser xml, Node parent) throws XmlProtocolException {
		Node child;
		String nodeName;

		NodeList nl = xml.getChildNodes(parent);
		DataConnectionData data = new DataConnectionData();
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);
			nodeName = child.getNodeName();

			if (nodeName.equals("name")) {
				data.name = xml.getText(child);
			}

			if (nodeName.equals("purpose")) {
				data.purpose = xml.getText(child);
			}

			if (nodeName.equals("connection")) {
				data.connections.add(parseConnection(xml, child, data.name));
			}
		}

		if (dataConnections == null) {
			dataConnections = new LinkedList();
		}

		dataConnections.add(data);
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		// All video groups are written before all data groups, each kind in parse order, so a
		// reply that interleaves them comes out regrouped.
		if (videoConnections != null) {
			Iterator i = videoConnections.iterator();
			VideoConnectionData data;
			for (; i.hasNext();) {
				data = (VideoConnectionData) i.next();
				xml.writeEmptyElement("video");
				xml.writeElement("name", data.name);
				writeConnection(xml, "incoming", data.connection);
				for (int j = 0; j < data.connections.size(); j++) {
					writeConnection(xml, "outgoing", data.connections.elementAt(j));
				}
				xml.writeEndTag("video");
			}
		}

		if (dataConnections != null) {
			Iterator i = dataConnections.iterator();
			DataConnectionData data;
			for (; i.hasNext();) {
				data = (DataConnectionData) i.next();
				xml.writeEmptyElement("data");
				xml.writeElement("name", data.name);
				xml.writeElement("purpose", data.purpose);

				Iterator j = data.connections.iterator();
				for (; j.hasNext();) {
					writeConnection(xml, "connection", j.next());
				}

				xml.writeEndTag("data");
			}
		}
		return true;
	}
}
