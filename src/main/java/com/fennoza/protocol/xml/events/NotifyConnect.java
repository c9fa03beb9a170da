/*
 * Connection notification carrying an optional profile name, parsed from a profile child element
 * and written back as one.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Notification of a connection to the device being established.
 * 
 */
public class NotifyConnect extends Event {
	protected String profile;

	@Override
	public String eventName() {
		return "notify_connect";
	}

	/**
	 * Clears the profile first, so it ends up null when the given list has no profile element; if
	 * several appear, the last wins. Callers choose which node list is searched.
	 */
	protected void parseProfile(final NodeList nl, final XmlParser xml)
			throws XmlProtocolException {
		clearProfile();
		for (int i = 0; i < nl.getLength(); ++i) {
			final Node node = nl.item(i);
			if (node.getNodeName().equals("profile")) {
				profile = xml.getText(node);
			}
		}
	}

	@Override
	public void parseXml(final XmlParser xml) throws XmlProtocolException {
		parseProfile(xml.getChildNodes(xml.getCurrentNode()), xml);
	}

	@Override
	protected boolean writeXml(final XmlWriter xml) {
		xml.writeElement("profile", profile);
		return true;
	}

	public void clearProfile() {
		profile = null;
	}
}
