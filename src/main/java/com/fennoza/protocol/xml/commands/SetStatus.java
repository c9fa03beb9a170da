/*
 * Writes a set_status request as a single integer status element taken from its status field.
 * Request and event parsing read nothing, and the response is empty.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * 	This command modifies the status of a device.
 */
public class SetStatus extends Command
{
    private int status;

    public String getName()
    {
        return "set_status";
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
        // Returns true after writing, whatever value the field holds.
        xml_writer.writeInt("status", status);
        return true;
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        return true;
    }
}
