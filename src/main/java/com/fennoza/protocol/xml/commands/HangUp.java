/*
 * Carries the hang_up command with a profile name and a timeout. parseRequest reads both from
 * child elements and writeRequestFields always writes both. The reply has no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HangUp extends Command
{
	private String profile = null;
	/**
	 * Stays -200, and is written as that value, when the request had no timeout element.
	 */
	private int timeout = -200;

	public HangUp()
	{
	}

	public String getName() {
		return "hang_up";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node node;

		NodeList children = parser.getChildNodes(parser.getCurrentNode());

		for(int i=0; i<children.getLength(); i++){
			node = children.item(i);
			String nodeName = node.getNodeName();
			if( nodeName.equals("profile")){
				profile = parser.getText(node);
			}
			if (nodeName.equals("timeout"))
			{
				timeout = parseInt(parser.getText(node));
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		req.writeElement("profile", profile);
		req.writeInt("timeout", timeout);
		return true;
	}

	public void parseEvent(XmlParser parser)
	{
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		return true;
	}

}
