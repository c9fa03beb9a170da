package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CameraControlData;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Announces a published item (a stream of an encoder) with its type, bandwidth limits and
 * location. Numbers that are not set stay at -200; the reply has no fields.
 */
public class Publish extends Command
{
	protected String name = null;
	protected String type = null;
	protected int maxLatency = -200;
	protected int bandwidthModifier = -200;
	protected int maxBw = -200;
	protected int minBw = -200;
	protected String location = null;
	protected CameraControlData body = null;

	public Publish()
	{
		this.commandType = 200;
	}

	@Override
	public String getName() {
		return "publish";
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		NodeList list = parser.getChildNodes(parser.getCurrentNode());

		for (int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			String nodeName = n.getNodeName();
			if (nodeName.equals("name"))
				name = parser.getText(n);
			else if (nodeName.equals("type"))
				type = parser.getText(n);
			else if (nodeName.equals("max_latency"))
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
		op.writeElement("name", name);
		op.writeElement("type", type);
		op.writeInt("max_latency", maxLatency);
		op.writeInt("bandwidth_modifier", bandwidthModifier);
		op.writeInt("max_bw", maxBw);
		op.writeInt("min_bw", minBw);
		op.writeElement("location", location);
		if (body != null)
			body.writeXml(op, true);
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException
	{
	}

	@Override
	protected boolean writeResponseFields(XmlWriter op)
	{
		return true;
	}

	public String getStreamName() {
		return name;
	}

	public void setStreamName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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
