/*
 * Holds one link's name, profile, status and an integer selected flag, and maps them to and from a
 * link element with matching children. writeXml writes nothing while name is null.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkStatusData implements Data {
	public String name;
	public String profile;
	public String status;
	public int selected;

	public LinkStatusData() {
		name = null;
		profile = null;
		status = null;
		selected = -200;
	}

	/**
	 * The boolean maps to 1 or 0. copy maps back with selected == 1, so the -200 set by the
	 * no-argument constructor copies as 0.
	 */
	public LinkStatusData(String name, String profile, String status, boolean selected) {
		this.name = name;
		this.profile = profile;
		this.status = status;
		this.selected = selected ? 1 : 0;
	}
	
	
	public Data copy() {
		return new LinkStatusData(name, profile, status, selected == 1);
	}

	@Override
	public void writeXml(XmlWriter xml) {
		if (name != null) {
			xml.writeEmptyElement("link");
			xml.writeElement("name", name);
			xml.writeElement("profile", profile);
			xml.writeElement("status", status);
			xml.writeBoolean("selected", selected);
			xml.writeEndTag("link");
		}
	}

	@Override
	public boolean parseXml(Node node) {
		NodeList children;
		Node child;
		String tagName;

		// Only a non-null element named link is accepted; children that are absent leave their
		// fields as they were.
		if ((node == null) || !node.getNodeName().equals("link"))
			return false;

		children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);

			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;

			tagName = child.getNodeName();
			if (tagName.equals("name"))
				name = Command.getNodeText(child);
			else if (tagName.equals("profile"))
				profile = Command.getNodeText(child);
			else if (tagName.equals("status"))
				status = Command.getNodeText(child);
			else if (tagName.equals("selected"))
				selected = Command.parseBooleanFlag(Command.getNodeText(child));
		}

		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
