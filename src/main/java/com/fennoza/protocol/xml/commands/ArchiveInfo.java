/*
 * Holds an archive's properties as name/text pairs in one map. parseEvent fills the map from the
 * reply node, and writeResponseFields writes it back out as elements. A response can only hold
 * what earlier parses put there. The request carries no fields, so parseRequest and
 * writeRequestFields do nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of a "archive_info" command
 */
public class ArchiveInfo extends Command
{
	/**
	 * Current archive info
	 */
	private HashMap fields;
	
	/**
	 * Default constructor
	 */
	public ArchiveInfo()
	{
		// Create the fields list
		fields = new HashMap();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "archive_info";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser)
	{
		// Nothing to do
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		// Nothing to do
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseEvent(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException
	{		
		Node curNode;		
		NodeList nodes = parser.getChildNodes(parser.getReplyNode());
		for (int i = 0; nodes != null && i < nodes.getLength(); i++)
		{
			curNode = nodes.item(i);		
			// Only element children are stored, so whitespace, text and comment nodes between
			// elements never become map entries.
			if (curNode != null && curNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = curNode.getNodeName();
				// A repeated element name replaces the earlier value, so only its last occurrence
				// survives. The map is never cleared, so a second parse adds to the first.
				fields.put(name, parser.getText(curNode));
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeResponseFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer)
	{
		String name;
		// HashMap iteration order is unspecified, so elements may be written in a different order
		// than they were parsed.
		for (Iterator i = fields.keySet().iterator(); i.hasNext();)
		{
			name = (String)i.next();
			writer.writeElement(name, (String)fields.get(name));
		}			
		return true;
	}
}
