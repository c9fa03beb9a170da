/*
 * Carries the configure_profiles request, clearing and then parsing the profile children through
 * helpers inherited from Profiles and writing them back through writeProfiles; the event and
 * response carry nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class ConfigureProfiles extends Profiles {
	public ConfigureProfiles() {
	}

	@Override
	public String getName() {
		return ( "configure_profiles" );
	}

	@Override
	public void parseRequest(XmlParser parser) {
		clearProfiles();
		parseProfiles(parser, parser.getChildNodes(parser.getCurrentNode()));
	}

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		writeProfiles(w);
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
