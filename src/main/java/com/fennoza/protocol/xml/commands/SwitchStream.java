package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** switch stream command */
public class SwitchStream extends Command {
	// Request fields
	protected String session = null;

	public SwitchStream() {
		super();
	}

	@Override
	public String getName() {
		return "switch_stream";
	}

	/**
	 * Retrieve the fields that are part of a switch stream request and store them in the
	 * command.
	 */
	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		NodeList nodes = xml.getChildNodes(xml.getCurrentNode());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node subnode = nodes.item(i);

			if (subnode.getNodeName().equals("session")) {
				// Kept as raw text. A later session element overwrites an earlier one.
				session = xml.getText(subnode);
			}
		}
	}

	/**
	 * Write switch stream specific request fields.
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		xml.writeElement("session", session);
		return true;
	}

	/**
	 * The session is stored as text, so the same field serves both setter and parser. For example,
	 * 42 becomes "42".
	 */
	public void setSession(int session) {
		this.session = Integer.toString(session);
	}

	/** Parse the xml response event for this command. */
	@Override
	public void parseEvent(XmlParser xml) {
		// Nothing to do here.
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		return true;
	}
}
