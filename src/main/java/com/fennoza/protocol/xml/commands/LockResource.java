/*
 * Request and reply share one field. Both parse paths take the text of a <resource> child, from
 * the current node for a request and from the reply node for an event. Both write paths emit the
 * same single resource element, so a reply echoes whatever resource holds.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Takes or renews the lock on a named server resource, such as "archive_playback". The reply
 * echoes the resource name.
 */
public class LockResource extends Command {

	protected String resource = null;

	@Override
	public String getName() {
		return "lock_resource";
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	private void parseResource(XmlParser parser, Node parent) throws XmlProtocolException {
		NodeList list = parser.getChildNodes(parent);
		for (int i = 0; i < list.getLength(); i++) {
			// Only direct children named resource count, and a later one overwrites an earlier
			// one. If there is none, resource keeps its previous value, since parsing never clears
			// it.
			if (list.item(i).getNodeName().equals("resource")) {
				resource = parser.getText(list.item(i));
			}
		}
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		parseResource(parser, parser.getCurrentNode());
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		writer.writeElement("resource", resource);
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		parseResource(parser, parser.getReplyNode());
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		return writeRequestFields(writer);
	}
}
