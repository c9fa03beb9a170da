package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CameraControlData;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Command "camera_control_info": the request names a camera, and the reply carries that name plus
 * control data whose kind is chosen from the command type.
 */
public class CameraControlInfo extends Command
{
	/**
	 * Name of the camera
	 */
	private String name;
	/**
	 * Data for the control
	 */
	private CameraControlData controlData;	
	
	public CameraControlInfo()
	{
		name = null;
		controlData = null;
		// This is the command type used when parseEvent calls CameraControlData.create with
		// getCommandType().
		commandType = 201;
	}
	
	/* (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "camera_control_info";
	}

	/* (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Parse the xml nodes
		NodeList nodes = parser.getChildNodes(parser.getCurrentNode());
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node curNode = nodes.item(i);
			if (curNode.getNodeName().equals("name"))
			{
				name = parser.getText(curNode);
			}
		}
	}
	
	/**
	 * Sets the name of the camera
	 * @param aName the name of the camera
	 */
	public void setName(String aName)
	{
		name = aName;
	}
	
	/* (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		// Write the name
		writer.writeElement("name", name);
	    return true;
	}

	/**
	 * Returns the control data
	 * @return the control data
	 */
	public CameraControlData getControlData()
	{
		return controlData;
	}
	
	/* (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseEvent(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException
	{
		// Parse the xml nodes
		NodeList nodes = parser.getChildNodes(parser.getReplyNode());
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node curNode = nodes.item(i);
			// Every child other than name, including text nodes, is handed to the control data.
			if (curNode.getNodeName().equals("name"))
			{
				name = parser.getText(curNode);
			}
			else
			{
				// The control data is created once, on the first non-name child. If create returns
				// null, those children are skipped.
				if (controlData == null)
				{
					controlData = CameraControlData.create(getCommandType());
				}
				if (controlData != null)
				{
					// Parse the node
					controlData.readXml(parser, curNode);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeResponseFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer)
	{
		// Write the content
		writer.writeElement("name", name);
		// The name element is written even when null. Control data is written only if a reply
		// created it.
		if (controlData != null)
		{
			controlData.writeXml(writer, true);
		}
	    return true;
	}
}
