/*
 * Defines the start_update command as an extension of ApplyUpdate that adds four integer request
 * fields: total size, chunk size, max_dl and a stop flag. Each request method first lets
 * ApplyUpdate handle its own fields and then reads or writes these four. reset sets all four back
 * to -200. Events and responses carry nothing for this command.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** start update command */
public class StartUpdate extends ApplyUpdate {
	// Request fields
	private int totalSize = -200;
	private int chunkSize = -200;
	private int maxDl = -200;
	private int stop = -200;

	public StartUpdate() {
		super();
		reset();
	}

	@Override
	public String getName() {
		return "start_update";
	}

	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		super.parseRequest(xml);

		NodeList childNodes = xml.getChildNodes(xml.getCurrentNode());
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			// Skips text and other non-element children, such as whitespace between tags, so that
			// only element names are matched.
			if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String nodeName = node.getNodeName();
			if (nodeName.equals("total_size")) {
				totalSize = parseInt(xml.getText(node));
			} else if (nodeName.equals("chunk_size")) {
				chunkSize = parseInt(xml.getText(node));
			} else if (nodeName.equals("max_dl")) {
				maxDl = parseInt(xml.getText(node));
			} else if (nodeName.equals("stop")) {
				// The stop flag is kept as an int rather than a boolean, so it can still hold -200
				// when no stop element was read.
				stop = parseBooleanFlag(xml.getText(node));
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		super.writeRequestFields(xml);

		xml.writeInt("total_size", totalSize);
		xml.writeInt("chunk_size", chunkSize);
		xml.writeInt("max_dl", maxDl);
		xml.writeBoolean("stop", stop);

		return true;
	}

	@Override
	public void reset() {
		super.reset();

		totalSize = -200;
		chunkSize = -200;
		maxDl = -200;
		stop = -200;
	}

	@Override
	public void parseEvent(XmlParser xml) {
		// Nothing to do
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		// Nothing to do
		return true;
	}
	
}
