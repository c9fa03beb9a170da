/*
 * Defines the keep_alive command, which has no fields in either direction: both parse methods do
 * nothing and both write methods write nothing and return true.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class KeepAlive extends Command {

	public KeepAlive() {
	}

	public String getName() {
		return "keep_alive";
	}

	public void parseRequest(XmlParser parser) {
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		return true;
	}

	public void parseEvent(XmlParser parser) {
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		return true;
	}
}
