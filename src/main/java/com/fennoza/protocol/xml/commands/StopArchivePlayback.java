/*
 * Defines stop_archive_playback, which keeps StartArchivePlayback's event parsing and its time and
 * input response fields but reads and writes no request fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/** stop archive playback command */
public class StopArchivePlayback extends StartArchivePlayback {


	@Override
	public String getName() {
		return "stop_archive_playback";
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
}
