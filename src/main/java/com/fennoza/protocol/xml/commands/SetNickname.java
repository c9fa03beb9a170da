/*
 * Carries a set_nickname request for a host. parseRequest fills host_id, type and nickname from
 * the element children of the current node. writeRequestFields writes all three once host_id and
 * type are present, even if the nickname is null. Events and responses carry nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetNickname extends Command 
{
	private String hostId;
	private String type;
	private String nickname;
	
	public SetNickname()
	{
		 hostId = null;
		 type = null;
		 nickname = null;
	}
	
	public String getName() 
	{
		return "set_nickname";
	}
	
	public void parseRequest(XmlParser xp) throws XmlProtocolException
	{
		
		Node node = xp.getCurrentNode();		
		NodeList children = xp.getChildNodes(node);

		int index = 0;
		// Non-element nodes are skipped, unknown elements are ignored, and a repeated element
		// keeps its last value. No reset runs first, so fields absent from this request keep
		// earlier values.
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
				else if (childName.equals("nickname")) 
				{
					nickname = xp.getText(child);	
				}
			}
			++index;
		}
	}
	
	protected boolean writeRequestFields(XmlWriter xml_writer) 
	{
		// Only host_id and type are required. If either is missing, the method returns false
		// before writing anything.
		if(hostId == null || type == null)
			return false;

		xml_writer.writeElement("host_id", hostId);
		xml_writer.writeElement("type", type);
		xml_writer.writeElement("nickname", nickname);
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
