/*
 * Keep-alive event with an empty body: parsing reads nothing and writing adds no children but
 * reports success, so toXml does not return null for it.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * Keep-alive event for checking the connection.
 * 
 */
public class KeepAlive extends Event {
	@Override
	public String eventName() {
		return "keep_alive";
	}

	@Override
	public void parseXml(final XmlParser xml) {
	}

	@Override
	protected boolean writeXml(final XmlWriter xml) {
		return true;
	}
}
