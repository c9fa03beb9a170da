/*
 * Writes a set_error_state request holding only the boolean state field. Parsing of requests and
 * events reads nothing, and the response has no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * 	This command modifies the error state of a device.
 */
public class SetErrorState extends Command
{
	private boolean state;
	
	public String getName()
	{
		return "set_error_state";
	}

    //---------------------------------------------------------------------------------------------

    public void parseRequest(XmlParser xml_parser)
    {
    }

    public void parseEvent(XmlParser xml_parser)
    {
    }

    //---------------------------------------------------------------------------------------------

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {
        // The boolean is turned into 1 or 0 because writeBoolean takes an int flag.
        xml_writer.writeBoolean("state", state ? 1 : 0);
        return true;
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        return true;
    }
}
