/*
 * Defines the start_transmitting command, which has no fields of its own: both parse methods read
 * nothing from the parser, and both write methods add nothing to the writer and return true.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/** start transmitting command */
public class StartTransmitting extends Command {
	public StartTransmitting() {
		super();
	}

	@Override
	public String getName() {
		return "start_transmitting";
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
