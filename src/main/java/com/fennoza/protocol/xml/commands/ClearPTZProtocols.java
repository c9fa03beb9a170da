/*
 * Defines the clear_p_t_z_protocols command, which carries no fields in its request, event or
 * response, so each write hook returns true with nothing written.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class ClearPTZProtocols extends Command {
	public ClearPTZProtocols() {
	}

	@Override
	public String getName() {
		return ( "clear_p_t_z_protocols" );
	}

  @Override
  public void parseRequest(XmlParser parser) {
  }

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		return ( true );
	}

	@Override
	public void parseEvent(XmlParser parser) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		return ( true );
	}
}
