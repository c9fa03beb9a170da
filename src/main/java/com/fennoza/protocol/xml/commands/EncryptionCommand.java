/*
 * Shared base for encryption commands that carry up to three parameters, sa_id, session and
 * stream_name, in both request and reply. parseRequest and parseEvent both run parseElement on
 * their node, which resets state and passes each simple child element's text to parseParam.
 * writeRequestFields and writeResponseFields both use writeParams, which writes only the
 * parameters that hold a value. Subclasses supply only the command name.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.logging.Loggers;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class EncryptionCommand extends Command {
	// Default of -200 means value not set
	private int saId = -200;
	/**
	 * A null or empty name counts as not set and is not written.
	 */
	private String streamName = null;
	private int session = -200;

	/**
	 * Both callers cast the node they get from the parser to Element, so that node must be an
	 * element.
	 */
	private void parseElement(XmlParser xml, Element parent) {
		reset();
		NodeList nl = xml.getChildNodes(parent);
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			// Only children with exactly one node are read, so an empty element such as <sa_id/>,
			// or one mixing text with a comment, is skipped without reaching parseParam.
			if (child.getChildNodes().getLength() != 1) {
				continue;
			}

			String paramName = child.getNodeName();
			NodeList childNodes = child.getChildNodes();
			StringBuffer value = new StringBuffer();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childOfChild = childNodes.item(j);
				// The single child may be text or CDATA; anything else is logged, and its
				// parameter is still passed on with an empty value.
				if (childOfChild.getNodeType() == Node.TEXT_NODE) {
					value.append(((Text) childOfChild).getNodeValue());
				} else if (childOfChild.getNodeType() == Node.CDATA_SECTION_NODE) {
					value.append(((CDATASection) childOfChild).getData());
				} else {
					Loggers.getLogger().warning(
							"Unexpected node type found: " + child + ", " + child.getNodeType());
				}
			}
			parseParam(paramName, value.toString());
		}
	}

	private void writeParams(XmlWriter xml) {
		if (saId != -200) {
			xml.writeInt("sa_id", saId);
		}
		if (session != -200) {
			xml.writeInt("session", session);
		}
		if (streamName != null && streamName.length() > 0) {
			xml.writeElement("stream_name", streamName);
		}
	}

	@Override
	public void parseRequest(XmlParser xml) {
		Node parent = xml.getCurrentNode();
		parseElement(xml, (Element) parent);
	}

	public void setStreamName(String name) {
		streamName = name;
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		writeParams(xml);
		return true;
	}

	public void reset() {
		saId = -200;
		streamName = null;
	}

	public void setSaId(int saId) {
		this.saId = saId;
	}

	@Override
	public void parseEvent(XmlParser xml) {
		Node parent = xml.getReplyNode();
		parseElement(xml, (Element) parent);
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		writeParams(xml);
		return true;
	}

	public int getSaId() {
		return saId;
	}

	public void setSession(int session) {
		this.session = session;
	}

	public String getStreamName() {
		return streamName;
	}

	/**
	 * Numbers go through the inherited parseInt, and unknown names are only logged; the method is
	 * protected, so a subclass may override it to handle more names.
	 */
	protected void parseParam(String name, String value) {
		if (name.equals("sa_id")) {
			saId = parseInt(value);
		} else if (name.equals("session")) {
			session = parseInt(value);
		} else if (name.equals("stream_name")) {
			streamName = value;
		} else {
			Loggers.getLogger().warning(
					"Unrecognised parameter in EncryptionCommand: " + name + ", " + value.toString());
		}
	}

	public int getSession() {
		return session;
	}
}
