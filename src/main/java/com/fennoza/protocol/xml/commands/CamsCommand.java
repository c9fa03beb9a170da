/*
 * Carries three strings, path, method and content, in both directions. parseRequest and parseEvent
 * both fill them through parseParams, from the request node and the reply node.
 * writeResponseFields reuses writeRequestFields, so a response writes the same elements as a
 * request. The fields are never reset between parses.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CamsCommand
extends Command
{
	private String path;
	private String method;
	private String content;

	private void parseParams(XmlParser parser, Node params) {
		NodeList nNl = parser.getChildNodes(params);
		if(nNl != null)
		{
			for(int i = 0; i < nNl.getLength(); i++)
			{
				Node child = nNl.item(i);
				switch(child.getNodeName())
				{
					case "method":
					{
						// Only the first child's value is read, so text split over several text or
						// CDATA nodes keeps just its first piece. An empty element leaves the
						// earlier value in place.
						child = child.getFirstChild();
						if(child != null)
						{
							method = child.getNodeValue();
						}
					}
					break;
					case "path":
					{
						child = child.getFirstChild();
						if(child != null)
						{
							path = child.getNodeValue();
						}
					}
					break;
					case "content":
					{
						child = child.getFirstChild();
						if(child != null)
						{
							content = child.getNodeValue();
						}
					}
					break;
				}
			}
		}
	}

	@Override
	public String getName()
	{
		return "cams_command";
	}

	@Override
	public void parseRequest(XmlParser parser)
	{
		parseParams(parser, parser.getCurrentNode());
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		if(path != null)
		{
			writer.writeElement("path", path);
		}
		if(method != null)
		{
			writer.writeElement("method", method);
		}
		if(content != null)
		{
			// Content is written as CDATA, while path and method are written as plain elements.
			writer.writeCDataElement("content", content);
		}
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser)
	{
		parseParams(parser, parser.getReplyNode());
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer)
	{
		return writeRequestFields(writer);
	}

	@Override
	protected boolean writeExtraFields(XmlWriter writer)
	{
		// Writes path and method but never content.
		if(path != null)
		{
			writer.writeElement("path", path);
		}
		if(method != null)
		{
			writer.writeElement("method", method);
		}
		return true;
	}

}
