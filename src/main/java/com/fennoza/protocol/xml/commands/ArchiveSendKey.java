package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of an "archive_send_key" command
 */
public class ArchiveSendKey extends Command
{
	/**
	 * The key
	 */
	private String key;
	
	/**
	 * Default constructor
	 */
	public ArchiveSendKey()
	{
		// key stays null until a request with a "key" child is parsed.
		key = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "archive_send_key";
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
		for (int i = 0; nodes != null && i < nodes.getLength(); i++)
		{
			Node curNode = nodes.item(i);

			// Case-sensitive match. The last "key" child wins, and without one, key keeps its
			// previous value.
			if(curNode.getNodeName().equals("key"))
			{
				key = parser.getText(curNode);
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
		// Write the key
		writer.writeElement("key", key);
		// Always returns true, writing the key element even when key is null.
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
