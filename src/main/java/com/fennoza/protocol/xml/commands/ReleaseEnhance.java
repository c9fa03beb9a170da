/*
 * Every parse and write method does nothing and reports success, so the command carries only its
 * element name, in both the request and the reply.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * Tells the server that the enhance session is finished; neither request nor reply has fields.
 */
public class ReleaseEnhance extends Command {

	@Override
	public String getName() {
		return "release_enhance";
	}

	@Override
	public void parseRequest(XmlParser parser) {
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		return true;
	}
}
