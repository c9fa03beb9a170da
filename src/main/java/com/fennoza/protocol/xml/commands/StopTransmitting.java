/*
 * Defines the stop_transmitting command, which carries no fields of its own: both parse methods
 * ignore the parser, and both write methods write nothing and return true.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/** stop transmitting command */
public class StopTransmitting extends Command {
	public StopTransmitting() {
		super();
	}

	@Override
	public String getName() {
		return "stop_transmitting";
	}

	@Override
	public void parseRequest(XmlParser parser) {
		// no op
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		// no op
		return true;
	}


	@Override
	public void parseEvent(XmlParser parser) {
		// no op
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		// no op
		return true;
	}
}
