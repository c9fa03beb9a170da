/*
 * Carries a control_info command: the request may name a role, and the reply lists control
 * elements. parseEvent clears all state first. parseControl then turns each control element into a
 * ControlData record, and addControl files it in a map keyed by role, with one list per role.
 * writeResponseFields writes every stored record back as a control element, walking the map role
 * by role.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.ControlData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ControlInfo extends Command {
	protected String role = null;
	/**
	 * Maps each role string to a List of ControlData in arrival order.
	 */
	protected HashMap controlsByRole = new HashMap();

	/**
	 * A record whose role is null is dropped here, so it never reaches writeResponseFields.
	 */
	private void addControl(ControlData data) {
		if (data.role != null) {
			List l = (List) controlsByRole.get(data.role);
			if (l == null) {
				l = new LinkedList();
				controlsByRole.put(data.role, l);
			}
			l.add(data);
		}
	}

	@Override
	public String getName() {
		return "control_info";
	}

	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		Node node;
		String nodeName;

		// Clears both the role and the parsed controls before reading the request.
		reset();

		NodeList nl = xml.getChildNodes(xml.getCurrentNode());
		for (int i = 0; i < nl.getLength(); i++) {
			node = nl.item(i);
			nodeName = node.getNodeName();

			if (nodeName.equals("role")) {
				role = xml.getText(node);
			}
		}
	}

	/**
	 * Reads one control element. Only element children count, a repeated child keeps its last
	 * value, and the two times go through the inherited parseInt.
	 */
	protected void parseControl(XmlParser xml, Node parent) throws XmlProtocolException {
		Node child;
		String nodeName;

		NodeList nl = xml.getChildNodes(parent);
		ControlData data = new ControlData();
		for (int i = 0; i < nl.getLength(); i++) {
			child = nl.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();

				if (nodeName.equals("name")) {
					data.name = xml.getText(child);
				}
				if (nodeName.equals("role")) {
					data.role = xml.getText(child);
				}
				if (nodeName.equals("version")) {
					data.version = xml.getText(child);
				}
				if (nodeName.equals("state")) {
					data.state = xml.getText(child);
				}
				if (nodeName.equals("remote_address")) {
					data.remoteAddress = xml.getText(child);
				}
				if (nodeName.equals("local_address")) {
					data.localAddress = xml.getText(child);
				}
				if (nodeName.equals("idle_time")) {
					data.idleTime = parseInt(xml.getText(child));
				}
				if (nodeName.equals("connected_time")) {
					data.connectedTime = parseInt(xml.getText(child));
				}
				if (nodeName.equals("encryption")) {
					data.encryption = xml.getText(child);
				}
			}
		}

		addControl(data);
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		xml.writeElement("role", role);
		return true;
	}

	public void reset() {
		role = null;
		controlsByRole.clear();
	}

	@Override
	public void parseEvent(XmlParser xml) throws XmlProtocolException {
		Node node;
		String nodeName;

		// reset also discards any role set by parseRequest, so after a reply is parsed the
		// request's role is gone.
		reset();

		Node parent = xml.getReplyNode();
		NodeList nl = xml.getChildNodes(parent);
		for (int i = 0; i < nl.getLength(); i++) {
			node = nl.item(i);
			nodeName = node.getNodeName();
			if (nodeName.equals("control")) {
				parseControl(xml, node);
			}

		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		ControlData data;

		// Roles come out in HashMap iteration order, not parse order, while records that share a
		// role keep their parse order. For example, controls parsed with roles A, B, A are written
		// with both A records together, either before or after B.
		Iterator i = controlsByRole.keySet().iterator();
		for (; i.hasNext();) {
			List l = (List) controlsByRole.get(i.next());
			if (l != null) {
				Iterator j = l.iterator();
				for (; j.hasNext();) {
					data = (ControlData) j.next();
					xml.writeEmptyElement("control");
					xml.writeElement("name", data.name);
					xml.writeElement("role", data.role);
					xml.writeElement("version", data.version);
					xml.writeElement("state", data.state);
					xml.writeElement("remote_address", data.remoteAddress);
					xml.writeElement("local_address", data.localAddress);
					xml.writeInt("idle_time", data.idleTime);
					xml.writeInt("connected_time", data.connectedTime);
					xml.writeElement("encryption", data.encryption);

					xml.writeEndTag("control");
				}
			}
		}
		return true;
	}
}
