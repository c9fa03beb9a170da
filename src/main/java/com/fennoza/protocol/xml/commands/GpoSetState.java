/*
 * Reads and writes the gpo_set_state command, which carries a pin number and a boolean state.
 * parseRequest fills both from child elements and writeRequestFields writes them back, while the
 * reply has no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GpoSetState extends Command
{
	private int pinNumber;
	private boolean newState;
	
	public GpoSetState()
	{
	}

	public String getName() {
		return "gpo_set_state";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node node;

		NodeList children = parser.getChildNodes(parser.getCurrentNode());

		for(int i=0; i<children.getLength(); i++){
			node = children.item(i);
			String nodeName = node.getNodeName();
			if( nodeName.equals("pin_number"))
			{
				// Integer.parseInt throws the unchecked NumberFormatException on non-numeric text,
				// and it passes straight out of parseRequest.
				pinNumber = Integer.parseInt(parser.getText(node));
			}
			if (nodeName.equals("new_state"))
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text, including null, gives false.
				newState = Boolean.parseBoolean(parser.getText(node));
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		req.writeInt("pin_number", pinNumber);
		req.writeBooleanElement("new_state", newState);
		return true;
	}

	public void parseEvent(XmlParser parser)
	{
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		return true;
	}

}
