/*
 * Writes a set_config_line_state request as a line element followed by a boolean state element,
 * both taken from its two fields. Parsing reads nothing and the response is empty.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * 	This command sets the state of a configuration line.
 */
public class SetConfigLineState extends Command
{
	private String line;
	private boolean state;
	
	public String getName()
	{
		return "set_config_line_state";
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
		xml_writer.writeElement("line", line);
        // writeBooleanElement takes the boolean directly, unlike the int-flag writeBoolean used
        // elsewhere.
        xml_writer.writeBooleanElement("state", state);
        return true;
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        return true;
    }
}
