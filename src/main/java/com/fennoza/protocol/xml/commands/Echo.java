/*
 * Carries the echo command, which has no fields of its own: parsing reads nothing from the request
 * or the reply, and writing adds nothing and returns true.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class Echo extends Command {
	@Override
	public String getName() {
		return "echo";
	}

	@Override
	public void parseRequest(XmlParser xml) {
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		return true;
	}

	@Override
	public void parseEvent(XmlParser xml) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		return true;
	}
}
