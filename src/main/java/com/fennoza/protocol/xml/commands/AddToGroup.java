package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of an "add_to_group" command
 */
public class AddToGroup extends Command 
{
	/**
	 * The principal to add to a group
	 */
	private String principal;
	
	/**
	 * The group to which the principal was added
	 */
	private String group;
	
	/**
	 * Default constructor
	 */
	public AddToGroup()
	{
	}

	/**
	 * Returns the name of the Command
	 */
	@Override
	public String getName() 
	{
		return "add_to_group";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Parse the child nodes
		NodeList nodes = parser.getCurrentNode().getChildNodes();

		// Names are matched case-sensitively, a repeated element overwrites the earlier value, and
		// the child list comes straight from the DOM node.
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			Node currentNode = nodes.item(i);
			if (currentNode.getNodeName().equals("principal"))
			{
				principal = parser.getText(currentNode);
			}
			else if (currentNode.getNodeName().equals("group"))
			{
				group = parser.getText(currentNode);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		boolean ok = false;
		// Both values are required. If either is null, nothing is written and false is returned.
		if ((principal != null) && (group != null))
		{
			// Write the principal
			writer.writeElement("principal", principal);
			
			// Write the group
			writer.writeElement("group", group);
			
			ok = true;
		}
		return ok;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseEvent(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseEvent(XmlParser parser)
	{
		// Nothing to do
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeResponseFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer)
	{
		// Nothing to do
		return true;
	}
}
