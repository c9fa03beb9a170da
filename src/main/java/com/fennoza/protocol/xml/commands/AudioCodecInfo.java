package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.settings.AudioCodec;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of a "audio_codec_info" command
 */
public class AudioCodecInfo extends Command
{
	/**
	 * The modes for each codec 
	 */
	private LinkedList codecModes;
	
	/**
	 * Default constructor
	 */
	public AudioCodecInfo()
	{
		// Create the modes list
		codecModes = new LinkedList();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "audio_codec_info";
	}
	
	/**
	 * Returns the list of modes of a particular codec
	 * @param aCodecName name of the codec
	 * @return the list of modes of a particular codec
	 */
	public List getModesFor(String aCodecName)
	{
		// A null name returns null rather than an empty list, so callers must check for it.
		if (aCodecName != null)
		{
			// Go through the list of known modes
			LinkedList modes = new LinkedList();
			AudioCodec codecMode;
			Iterator it = codecModes.iterator();
			while (it.hasNext())
			{
				// Check if the mode belongs to the codec
				codecMode = (AudioCodec) it.next();
				// Names compare case-insensitively. Each match is added through copy(), not as the
				// stored object.
				if (aCodecName.equalsIgnoreCase(codecMode.name))
					// Add the mode to the list
					modes.add(codecMode.copy());
			}
			return modes;
		}
		else
			return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser)
	{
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
		
		// codecModes is not cleared here, so modes from earlier replies remain alongside the new
		// ones.
		for (int i = 0; i < nodes.getLength(); i++)
		{
			curNode = nodes.item(i);
			if (curNode.getNodeName().equals("audio_codec"))
			{
				parseCodec(parser, curNode);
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
		// Get the list of codec names
	    Iterator iterator;
		// Each codec name appears once, in first-seen order, so all modes of a codec are grouped
		// under one audio_codec element.
		List names = getCodecNames();
	    for (iterator = names.iterator(); iterator.hasNext();)
	    {
	    	// Write the codec
	        String name = (String) iterator.next();
	        List modes = getModesFor(name);
	        
	        // Start the codec
	        writer.writeEmptyElement("audio_codec");
	        
	        // Write the name
	        writer.writeElement("name", name);
	        
	        // Write each mode
	    	for (Iterator iter = modes.iterator(); iter.hasNext();)
			{
	    		AudioCodec mode = (AudioCodec) iter.next();
	    		writer.writeElement("mode", mode.toSpec());
			}
	    	
	        // Close the codec
	    	writer.writeEndTag("audio_codec");	    
	    }		
		return true;
	}
	
	/**
	 * Returns the list of codec names found in the known modes of codecs
	 * @return the list of codec names found in the known modes of codecs
	 */
	public List getCodecNames()
	{
		List names = new LinkedList();
		String codecName;
		AudioCodec codecMode;
		
		// Go through the list
		Iterator it = codecModes.iterator();
		while (it.hasNext())
		{
			// Get the name of the codec
			codecMode = (AudioCodec) it.next();
			codecName = codecMode.name;
			// contains uses equals, so names that differ only in case are listed separately.
			if (!names.contains(codecName))
				// Add the name if needed
				names.add(codecName);
		}
		
		return names;
	}
	
	/**
	 * Parses the codec xml node
	 * @param parser the parser that parsed this node
	 * @param aCodecNode the node of the codec
	 * @throws XmlProtocolException if the parsing has failed
	 */
	private void parseCodec(XmlParser parser, Node aCodecNode) throws XmlProtocolException
	{
		Node curNode;
		String codecName;
		NodeList nodes = parser.getChildNodes(aCodecNode);
		String codecMode;
		AudioCodec codecModeData;
		
		// Get codec name
		codecName = "";			
		// The name must come before its modes, because each mode is tagged with the last name
		// seen. A mode that comes before any name gets an empty codec name.
		for (int i = 0;i < nodes.getLength();i++)
		{
			// Only elements will be parsed
			curNode = nodes.item(i);
			if (curNode.getNodeType() == Node.ELEMENT_NODE)
			{
				// Check if the element is the name or a mode
				if (curNode.getNodeName().equals("name"))
					codecName = parser.getText(curNode);
				else if (curNode.getNodeName().equals("mode"))
				{
					// Get the codec mode
					codecMode = parser.getText(curNode);
					codecModeData = new AudioCodec();
					// Modes whose spec parseSpec rejects are dropped.
					if (codecModeData.parseSpec(codecName, codecMode))
						// Add the mode
						codecModes.add(codecModeData);
				}
			}
		}
	}
}
