package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * Notification that the connection to the device was lost.
 * 
 */
public class ConnectionLost extends Event {
	/**
	 * Has no body; writeXml returns true, so toXml always writes the element.
	 */
	@Override
	public String eventName() {
		return "connection_lost";
	}

	@Override
	public void parseXml(final XmlParser xml) {
	}

	@Override
	protected boolean writeXml(final XmlWriter xml) {
		return true;
	}
}
