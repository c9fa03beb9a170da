package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.principal.Principal;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

/**
 * This class provides the implementation of an "add_principal" command
 */
public class AddPrincipal extends Command 
{
	/**
	 * The principal that was added
	 */
	private Principal principal;
	
	/**
	 * Default constructor
	 */
	public AddPrincipal()
	{
	}

	/**
	 * Returns the name of the Command
	 */
	@Override
	public String getName() 
	{
		return "add_principal";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Clear the current principal
		clearPrincipal();

		// Parse the principal node
		principal = Principal.parse(parser.getCurrentNode(), parser);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		// When principal is null, nothing is written and false is returned.
		boolean ok = false;
		
		// Write the content of the principal
		if (principal != null)
		{
			principal.writeTo(writer);
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * Clears the current principal
	 */
	public void clearPrincipal()
	{
		// parseRequest calls this first, so if Principal.parse throws, the command holds no
		// principal rather than the previous one.
		principal = null;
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
