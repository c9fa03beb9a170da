package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of an "abort_archive_read" command
 */
public class AbortArchiveRead extends Command
{
	/**
	 * The id to abort
	 */
	private int archiveId;
	
	/**
	 * Default constructor
	 */
	public AbortArchiveRead()
	{
		// Zero is the id written when no request has been parsed or the request had no "id" child.
		archiveId = 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "abort_archive_read";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{		
		// Parse the xml nodes
		NodeList nodes = parser.getChildNodes(parser.getCurrentNode());
		// A null child list leaves archiveId unchanged, and if several "id" children appear, the
		// last one wins.
		for (int i = 0; nodes != null && i < nodes.getLength(); i++)
		{
			Node curNode = nodes.item(i);

			if(curNode.getNodeName().equals("id"))
			{
				archiveId = parseInt(parser.getText(curNode));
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
		// Write the id
		writer.writeInt("id", archiveId);
		// Always returns true, so the id element is written even when it is still zero.
		return true;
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
