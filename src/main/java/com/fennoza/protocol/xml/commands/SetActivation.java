/*
 * Carries a set_activation request naming a host, a type and an activation flag. parseRequest
 * fills the three fields from the element children of the current node, and writeRequestFields
 * writes them only once all three are set. Events and responses carry no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetActivation extends Command 
{
	private String hostId;
	private String type;
	private int activation;
	
	public SetActivation()
	{
		 hostId = null;
		 type = null;
		 // writeRequestFields checks for -200 and refuses to write while the flag still holds it.
		 activation = -200;
	}
	
	public String getName() 
	{
		return "set_activation";
	}
	
	public void parseRequest(XmlParser xp) throws XmlProtocolException
	{
		
		Node node = xp.getCurrentNode();		
		NodeList children = xp.getChildNodes(node);

		int index = 0;
		// Non-element children such as whitespace text are skipped, unknown element names are
		// ignored, and a repeated element overwrites the earlier value.
		while ((children != null) && (index < children.getLength())) 
		{
			Node child = children.item(index);
			if((child != null) && (child.getNodeType() == Node.ELEMENT_NODE)) 
			{
				String childName = child.getNodeName();
				if (childName.equals("host_id")) 
				{
					hostId = xp.getText(child);
				}
				else if (childName.equals("type")) 
				{
					type = xp.getText(child);		
				}	
				else if (childName.equals("activate")) 
				{
					// parseBooleanFlag yields an int, the same form the int-based writeBoolean
					// takes when the flag is written.
					activation = parseBooleanFlag(xp.getText(child));		
				} 
			}
			++index;
		}
	}
	
	protected boolean writeRequestFields(XmlWriter xml_writer) 
	{
		// If any of the three fields is still unset, nothing is written and false is returned.
		if(hostId == null || type == null || activation == -200)
			return false;

		xml_writer.writeElement("host_id", hostId);
		xml_writer.writeElement("type", type);
		xml_writer.writeBoolean("activate", activation);
		return true;
	}
	
	public void parseEvent(XmlParser xml_parser)
	{
	}
	
	protected boolean writeResponseFields(XmlWriter xml_writer) 
	{
		return true;
	}
}
