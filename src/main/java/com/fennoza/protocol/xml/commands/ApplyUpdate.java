package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Command "apply_update": carries a version and a signature, plus optional firmware entries that
 * are written as per-entry md5 and size elements.
 */
public class ApplyUpdate extends Command
{
	/**
	 * The version 
	 */
	private String version;
	
	/**
	 * The signature 
	 */
	private String sig;
	
	/**
	 * An optional list of firmware entries
	 */
	private List firmwareEntries;
	
	public ApplyUpdate()
	{
		// Initialize
		version = null;
		sig = null;
		firmwareEntries = null;
		reset();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "apply_update";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Parse the xml nodes
		NodeList nodes = parser.getChildNodes(parser.getCurrentNode());
		// Only element children named version or sig are read. Firmware entries are never parsed
		// from a request, so they keep their current value.
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node curNode = nodes.item(i);
			if (curNode != null && curNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = curNode.getNodeName();
				if (name.equals("version"))
				{
					version = parser.getText(curNode);
				}
				else if (name.equals("sig"))
				{
					sig = parser.getText(curNode);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		// version and sig are always written, null or not.
		writer.writeElement("version", version);
		writer.writeElement("sig", sig);
		// With no entry list, only version and sig are sent.
		if(firmwareEntries != null)
		{
			for(Iterator i = firmwareEntries.iterator(); i.hasNext();)
			{
				SkyeFirmwareEntry entry = (SkyeFirmwareEntry)i.next();
				// Element names are built from the entry name. For example, an entry named boot
				// gives boot_md5 and boot_size.
				writer.writeElement(entry.name + "_" + "md5", entry.md5);
				writer.writeInt(entry.name + "_" + "size", entry.size);
			}
		}
		return true;
	}

	/**
	 * Clears the version, the signature and the firmware entries
	 */
	public void reset()
	{
		version = null;
		sig = null;
		firmwareEntries = null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennoza.protocol.xml.commands.Command#parseEvent(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseEvent(XmlParser parser)
	{
		// Nothing to do
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennoza.protocol.xml.commands.Command#writeResponseFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer)
	{
		// Nothing to do
		return true;
	}

	/**
	 * A class that contains a firmware entry
	 */
	public static class SkyeFirmwareEntry
	{
		/**
		 * Name
		 */
		public String name;
		/**
		 * MD5 checksum
		 */
		public String md5;
		/**
		 * File size in bytes
		 */
		public int size;
	}
}
