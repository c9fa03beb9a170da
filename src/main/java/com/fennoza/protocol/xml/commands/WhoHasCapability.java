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
 * Class representing the who_has_capability command in the Xml protocol.
 * 
 */
public class WhoHasCapability extends Command {
	private String capability;
	private List principals;
	private String target;

	/**
	 * Constructor.
	 */
	public WhoHasCapability() {
	}

	/**
	 * Gets the command name.
	 */
	@Override
	public String getName() {
		return "who_has_capability";
	}

	/**
	 * Parses the request node passed to this command.
	 */
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		// Any earlier state is dropped first. Principals ends up as a new empty list, so a parsed
		// request later writes an empty principals block rather than returning false.
		reset();
		principals = new LinkedList();
		// Only direct children are read and unknown tags are ignored. A repeated target or
		// capability keeps the last value.
		NodeList childNodes = parser.getCurrentNode()
				.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeName().equals("target")) {
				target = parser.getText(child);
			} else if (child.getNodeName().equals("capability")) {
				capability = parser.getText(child);
			}
		}
	}

	/**
	 * Writes out the payload of the request.
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		writer.writeElement("target", target);
		writer.writeElement("capability", capability);
		return true;
	}

	/**
	 * Sets the fields of this object to null.
	 */
	public void reset() {
		capability = null;
		target = null;
		if (principals != null) {
			principals.clear();
			principals = null;
		}
	}

	/**
	 * Parses the reply of this command out of the reply node of the parser.
	 */
	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		reset();
		principals = new LinkedList();
		// Replies are read from the reply node, not the current node used by parseRequest.
		NodeList children = parser.getReplyNode()
				.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("target")) {
				target = parser.getText(child);
			} else if (child.getNodeName().equals("capability")) {
				capability = parser.getText(child);
			} else if (child.getNodeName().equals("principals")) {
				NodeList pAttrs = child
						.getChildNodes();
				// Principals are kept in document order. Children of principals other than
				// principal are skipped.
				for (int j = 0; j < pAttrs.getLength(); j++) {
					Node aAttr = pAttrs.item(j);
					if (aAttr.getNodeName().equals("principal")) {
						principals.add(parser.getText(aAttr));
					}
				}
			}
		}
	}

	/**
	 * Writes out the payload of the reply. Returns false when no principals
	 * have been set.
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		// A null list means nothing has been parsed since reset. An empty list still writes the
		// block.
		if (principals != null) {
			writer.writeElement("target", target);
			writer.writeElement("capability", capability);
			// This is paired with the writeEndTag below, and each principal is written between
			// them.
			writer.writeEmptyElement("principals");
			for (Iterator iterator = principals.iterator(); iterator.hasNext();) {
				String principal = (String) iterator.next();
				writer.writeElement("principal", principal);
			}
			writer.writeEndTag("principals");
			return true;
		}
		return false;
	}
}
