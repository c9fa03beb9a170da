/*
 * Asks for a published stream, identified by name and media type, to be withdrawn. Request parsing
 * reads the name and type child elements and writing emits both, while the reply carries no
 * fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Unpublish extends Command
{
	protected String name = null;
	protected String type = null;

	public Unpublish()
	{
		// Sets the inherited command code to 200; UpdatePublish uses 201.
		this.commandType = 200;
	}

	@Override
	public String getName() {
		return "unpublish";
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node n;

		NodeList list = parser.getChildNodes(parser.getCurrentNode());

		for (int i = 0; i < list.getLength(); i++)
		{
			n = list.item(i);
			// This local variable hides the name field, so the field is reached through this.name.
			String name = n.getNodeName();
			if (name.equals("name"))
			{
				this.name = parser.getText(n);
			}
			// A separate if rather than else-if, but the two names differ, so each element matches
			// at most one; a repeated element overwrites the earlier value.
			if (name.equals("type"))
			{
				this.type = parser.getText(n);
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter op)
	{
		// Both elements are written with no null check, unlike UpdatePublish, which skips null
		// values.
		op.writeElement("name", name);
		op.writeElement("type", type);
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

	/**
	 * The accessors are named for stream name and media type but read and write the name and type
	 * fields.
	 */
	public String getStreamName() {
		return name;
	}

	public void setStreamName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setMediaType(String type) {
		this.type = type;
	}
}
