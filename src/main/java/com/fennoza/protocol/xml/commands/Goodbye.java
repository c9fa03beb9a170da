/*
 * Defines the goodbye command, which carries no fields: parsing does nothing and both write
 * methods write nothing and return true.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

public class Goodbye extends Command
{

	public Goodbye()
	{
	}

	public String getName() {
		return "goodbye";
	}

	public void parseRequest(XmlParser parser)
	{
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		return true;
	}

	public void parseEvent(XmlParser parser)
	{
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		return true;
	}

}
