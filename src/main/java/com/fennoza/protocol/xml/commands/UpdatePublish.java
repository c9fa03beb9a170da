/*
 * Sends changed publish settings, reusing the fields and parsing of Publish under command code
 * 201. Request writing includes only the settings that are set, and the reply carries no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

public class UpdatePublish extends Publish
{
	public UpdatePublish()
	{
		this.commandType = 201;
	}
	
	@Override
	public String getName()
	{
		return "update_publish";
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Hands parsing unchanged to Publish.
		super.parseRequest(parser);
	}

	@Override
	protected boolean writeRequestFields(XmlWriter op)
	{
		// Null strings and numeric limits of zero or below are left out of the request; location
		// is written with no check, and body is written only when present.
		if (name != null)
			op.writeElement("name", name);
		if (type != null)
			op.writeElement("type", type);
		if (maxLatency > 0)
			op.writeInt("max_latency", maxLatency);
		if (bandwidthModifier > 0)
			op.writeInt("bandwidth_modifier", bandwidthModifier);
		if (maxBw > 0)
			op.writeInt("max_bw", maxBw);
		if (minBw > 0)
			op.writeInt("min_bw", minBw);
		op.writeElement("location", location);
		if (body != null)
			body.writeXml(op, true);
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException
	{
		super.parseEvent(parser);
	}

	@Override
	protected boolean writeResponseFields(XmlWriter op)
	{
		// The reply carries no fields of its own.
		return true;
	}
}
