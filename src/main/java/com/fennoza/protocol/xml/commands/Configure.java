/*
 * Builds the configure command, which by default uses TYPE_XML_WRAPPED_OFFSETS. parseRequest keeps
 * the request node itself rather than reading fields out of it. writeRequestFields then writes
 * encoder settings, server settings or that stored node tree, all held in fields of Settings.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class Configure extends Settings {
	public Configure() {
		commandType = Command.TYPE_XML_WRAPPED_OFFSETS;
	}

	@Override
	public String getName() {
		return ( "configure" );
	}

	@Override
	public void parseRequest(XmlParser parser) {
		node = parser.getCurrentNode();
	}

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		// Only the first non-null source is written, in the order encoder settings, server
		// settings, raw node; with none set the body stays empty but the method still returns
		// true.
		if (encoderSettings != null) {
			SettingsUtil.writeEncoderSettings(encoderSettings, null, w);
		} else if (serverSettings != null) {
			SettingsUtil.writeServerSettings(serverSettings, w);
		} else if (node != null) {
			SettingsUtil.writeNodeTree(node, w);
		}
		return ( true);
	}

	@Override
	public void parseEvent(XmlParser parser) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		return ( true);
	}
}
