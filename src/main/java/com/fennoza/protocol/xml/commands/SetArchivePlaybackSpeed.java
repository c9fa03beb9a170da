/*
 * Extends the archive playback command with a playback speed. parseRequest reads a speed element
 * from the request node. parseEvent first lets the parent read its reply fields and then reads
 * speed from the reply node. Both write methods emit speed, and the response writes it after the
 * parent's own fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * 	This command modifies the playback speed.
  */
public class SetArchivePlaybackSpeed extends StartArchivePlayback
{
	private double speed;

	public SetArchivePlaybackSpeed()
	{
		// This is the starting value until setSpeed or a parse replaces it. writeRequestFields
		// writes whatever value is held, with no check.
		speed = -200;
	}

    public String getName()
	{
		return "set_archive_playback_speed";
	}

	/**
	 * Sets the speed at which the recording is to play back.
	 *
	 * @param value The playback speed.
	 */
	public void setSpeed(double value)
	{
		speed = value;
	}

    //---------------------------------------------------------------------------------------------

    public void parseRequest(XmlParser xml_parser) throws XmlProtocolException
    {
        Node node = xml_parser.getCurrentNode();
        NodeList children = xml_parser.getChildNodes(node);
        int i = 0;
        // Only speed elements are read, and if several appear the last one wins.
        while ((children != null) && (i < children.getLength()))
        {
            node = children.item(i);

            String nodeName = node.getNodeName();
            if(nodeName.equals("speed"))
            {
                speed = parseDouble(xml_parser.getText(node));
            }
            ++i;
        }
    }

    public void parseEvent(XmlParser xml_parser) throws XmlProtocolException
    {
		// The parent parses its reply fields first, then speed is read from the same reply node.
		super.parseEvent(xml_parser);

        Node node = xml_parser.getReplyNode();
        NodeList children = xml_parser.getChildNodes(node);
        int i = 0;
        while ((children != null) && (i < children.getLength()))
        {
            node = children.item(i);

            String nodeName = node.getNodeName();
            if(nodeName.equals("speed"))
            {
                speed = parseDouble(xml_parser.getText(node));
            }
            ++i;
        }
    }

    //---------------------------------------------------------------------------------------------

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {
		xml_writer.writeDouble("speed", speed);
        return true;
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
		// Parent fields come first so that speed follows them. The parent's return value is
		// ignored and true is returned.
		super.writeResponseFields(xml_writer);
		xml_writer.writeDouble("speed", speed);
        return true;
    }
}
