package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.data.CameraPresetData;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of a "add_camera_preset_info" command
 */
public class AddCameraPresetInfo extends Command
{
	/**
	 * The presets to be set.
	 */
	private List presets;
	
	/**
	 * Number of changed presets
	 */
	private int changed;
	
	/**
	 * Default constructor
	 */
	public AddCameraPresetInfo()
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "add_camera_preset_info";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser)
	{
		Node curNode;
		
		// Parse the xml nodes
		NodeList nodes = parser.getChildNodes(parser.getCurrentNode());
		for (int i = 0; nodes != null && i < nodes.getLength(); i++)
		{
			curNode = nodes.item(i);
			// Every "presets" child, matched case-insensitively, yields one preset. Presets whose
			// parseXml returns false are dropped.
			if (curNode.getNodeName().equalsIgnoreCase("presets"))
			{	
				// Parse the node
				CameraPresetData preset = new CameraPresetData();
				if (preset.parseXml(curNode))
					addPreset(preset);
			}
		}
	}
	
	/**
	 * Adds a preset to the list of presets to be set
	 * @param aPreset the preset to add
	 */
	public void addPreset(CameraPresetData aPreset)
	{
		// Create the list if needed
		if (presets == null)
			presets = new ArrayList();

		// Presets from earlier parses and calls are kept, so the list grows across calls.
		presets.add(aPreset);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		// An absent or empty list writes nothing and returns false.
		boolean ok = false;

		// Write each preset
		if (presets != null && !presets.isEmpty())
		{
			Iterator iterator = presets.iterator();
			while (iterator.hasNext())
			{
				CameraPresetData preset = (CameraPresetData)iterator.next();
				preset.writeXml(writer);
			}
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
		Node curNode;
		
		// Parse the xml nodes
		NodeList nodes = parser.getChildNodes(parser.getReplyNode());
		for (int i = 0; nodes != null && i < nodes.getLength(); i++)
		{
			curNode = nodes.item(i);
			// Only the first "idx" child of the reply is read, and its value is kept as the
			// changed count.
			if (curNode.getNodeName().equalsIgnoreCase("idx"))
			{
				changed = getNodeInt(curNode);
				break;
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
		// changed starts at zero, so if no reply was parsed, zero is written.
		boolean ok = false;
		// -200 marks a value that was not found
		if (changed != -200)
		{
			writer.writeInt("changed", changed);
			ok = true;
		}
		return ok;
	}
}
