/*
 * Reads and writes the extra publish fields on top of Unpublish. The request parse first lets
 * Unpublish read from the current node, then scans the same children for the four numbers and the
 * location. Any field absent from the XML keeps its current value, which is -200 or null for a new
 * instance. Writing always passes every field to the writer, set or not.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CameraControlData;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Announces a published item (a stream of an encoder): the name and type of Unpublish, with its
 * bandwidth limits and location. Numbers that are not set stay at -200; the reply has no fields.
 */
public class Publish extends Unpublish
{
	protected int maxLatency = -200;
	protected int bandwidthModifier = -200;
	protected int maxBw = -200;
	protected int minBw = -200;
	protected String location = null;
	protected CameraControlData body = null;

	@Override
	public String getName() {
		return "publish";
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Unpublish reads its own fields first; this loop looks only for the extra names and
		// ignores every other child.
		super.parseRequest(parser);
		NodeList list = parser.getChildNodes(parser.getCurrentNode());

		for (int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			String nodeName = n.getNodeName();
			if (nodeName.equals("max_latency"))
				maxLatency = parseInt(parser.getText(n));
			else if (nodeName.equals("bandwidth_modifier"))
				bandwidthModifier = parseInt(parser.getText(n));
			else if (nodeName.equals("max_bw"))
				maxBw = parseInt(parser.getText(n));
			else if (nodeName.equals("min_bw"))
				minBw = parseInt(parser.getText(n));
			else if (nodeName.equals("location"))
				location = parser.getText(n);
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter op)
	{
		// body, when present, is written after all the plain fields, using its own writeXml.
		super.writeRequestFields(op);
		op.writeInt("max_latency", maxLatency);
		op.writeInt("bandwidth_modifier", bandwidthModifier);
		op.writeInt("max_bw", maxBw);
		op.writeInt("min_bw", minBw);
		op.writeElement("location", location);
		if (body != null)
			body.writeXml(op, true);
		return true;
	}

	/**
	 * The high and low bandwidth values are maxBw and minBw.
	 */
	public int getBandwidthHigh() {
		return maxBw;
	}

	public int getBandwidthLow() {
		return minBw;
	}

	public String getLocation() {
		return location;
	}
}
