package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of an "add_capability" command
 */
public class AddCapability extends Command
{
	/**
	 * The acting principal
	 */
	private String actingPrincipal;
	
	/**
	 * The target principal
	 */
	private String targetPrincipal;
	
	/**
	 * The capability
	 */
	private String capability;
	
	/**
	 * Default constructor
	 */
	public AddCapability()
	{
	}

	/**
	 * Returns the name of the Command
	 */
	@Override
	public String getName() 
	{
		return "add_capability";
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

		// Names are matched case-sensitively. A repeated element overwrites the earlier value and
		// unknown elements are ignored. The child list comes straight from the DOM node, not
		// through the parser.
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			Node currentNode = nodes.item(i);
			if (currentNode.getNodeName().equals("acting_principal"))
			{
				actingPrincipal = parser.getText(currentNode);
			}
			else if (currentNode.getNodeName().equals("target_principal"))
			{
				targetPrincipal = parser.getText(currentNode);
			}
			else if (currentNode.getNodeName().equals("capability"))
			{
				capability = parser.getText(currentNode);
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
		// All three values must be present. If any is null, nothing is written and false is
		// returned, so no partial request is written.
		if ((capability != null) && (actingPrincipal != null) && (targetPrincipal != null))
		{
			// Write the acting principal
			writer.writeElement("acting_principal", actingPrincipal);
			
			// Write the target principal
			writer.writeElement("target_principal", targetPrincipal);
			
			// Write the capability
			writer.writeElement("capability", capability);
			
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
