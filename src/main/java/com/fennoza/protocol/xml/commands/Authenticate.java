package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.logging.Loggers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class provides the implementation of the "authenticate" command
 */
public class Authenticate extends Command
{
	/**
	 * The credentials to process
	 */
	private Map credentials;
	
	/**
	 * Default constructor
	 */
	public Authenticate() 
	{	
		// Create the map
		credentials = new HashMap();
	}
	
	/**
	 * Parses the credentials node
	 * @param nl the node to be parsed
	 */
	private void parseCredentials(NodeList nl)
	{
		for (int i = 0;i < nl.getLength();i++)
		{
			Node child = nl.item(i);
			// Only elements with exactly one child node are read. An element that is empty, or
			// whose content is split into several nodes such as text around a CDATA block, is
			// skipped entirely.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getChildNodes().getLength() == 1)
			{
				// Get the name
				String name = child.getNodeName();
			
				// Parse the credential.
				NodeList childNodes = child.getChildNodes();
				StringBuffer strBuf = new StringBuffer();
				// With one child, the buffer holds that single text or CDATA value. Any other node
				// type is logged and yields an empty value.
				for (int j = 0; j < childNodes.getLength(); j++)
				{
					Node childNode = childNodes.item(j);
					if (childNode.getNodeType() == Node.TEXT_NODE)
					{
						// Standard text
						strBuf.append(((Text) childNode).getNodeValue());
					}
					// if the authentication string contains special characters, like : (colon),
					// then it is embedded in a CDATA block
					else if (childNode.getNodeType() == Node.CDATA_SECTION_NODE)
					{
						// CDATA block
						strBuf.append(((CDATASection) childNode).getData());
					}
					else
					{
						Loggers.getLogger().warning("Unexpected node type found: " + childNode + ", " + (int) childNode.getNodeType());
					}
				}
				// Put the name and the value into the Map
				credentials.put(name, strBuf.toString());
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName() 
	{
		return "authenticate";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser) 
	{
		// Clear 
		credentials.clear();
	
		// Parse
		parseCredentials(parser.getChildNodes(parser.getCurrentNode()));	
	}
	
	/**
	 * Sets the credentials to be sent
	 * @param aCredentials a Map that contains the credentials to be sent. The key is a String which
	 * contains the field name and the value is a String which contains the corresponding value.
	 */
	public void setCredentials(Map aCredentials) 
	{
		// The map is stored as given, not copied. A later parse clears it, which also empties the
		// caller's map.
		credentials = aCredentials;		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer) 
	{
		// Keys come out in the map's own iteration order. Every value must be a String, or the
		// cast throws.
		Iterator iter = credentials.keySet().iterator();
		String key;
		while (iter.hasNext())
		{
			key = (String) iter.next();
			writer.writeElement(key, (String) credentials.get(key));
		}
		return true;
	}

	/**
	 * Returns the credentials for processing
	 * @return the credentials for processing
	 */
	public Map getCredentials()
	{
		// Returns the live map, so changes the caller makes are written by the next write.
		return credentials;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseEvent(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseEvent(XmlParser parser)
	{
		// Clear 
		credentials.clear();
		
		// Parse
		parseCredentials(parser.getChildNodes(parser.getReplyNode()));	
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeResponseFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer) 
	{
		// The response uses the same name and value layout as the request.
		Iterator iter = credentials.keySet().iterator();
		String key;
		while (iter.hasNext())
		{
			key = (String) iter.next();
			writer.writeElement(key, (String) credentials.get(key));
		}
		return true;
	}
}
