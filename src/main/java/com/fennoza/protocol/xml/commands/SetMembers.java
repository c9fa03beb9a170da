/*
 * Carries a set_members request naming a group and its member list. parseRequest resets the
 * command, starts a fresh list and collects the text of each member element under members.
 * writeRequestFields writes the group and the members block only when a group is known. Events
 * just reset the command.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A command to modify the members of a "group" type principal.
 */
public class SetMembers extends Command
{
    /** Group being modified */
    private String group;
    /** Membership list */
    private List members;
 

    
    public String getName()
    {
        return "set_members";
    }

    public void parseRequest(XmlParser xml_parser) throws XmlProtocolException
    {
    	// reset clears the old list and the group, and a new list then replaces the old one.
    	reset();

    	Node node = xml_parser.getCurrentNode();
    	NodeList children = node.getChildNodes();
    	members = new LinkedList();

    	for(int i = 0; i < children.getLength(); i++)
    	{
    		node = children.item(i);
    		// Only direct group and members children are read. Several members blocks append to
    		// the same list, and a repeated group keeps the last value.
    		if(node.getNodeName().equals("group"))
    		{
    			group = xml_parser.getText(node);
    		}
    		else if(node.getNodeName().equals("members"))
    		{
    			NodeList memberList = node.getChildNodes();
    			for(int j = 0; j < memberList.getLength(); j++)
    			{
    				node = memberList.item(j);
    				if(node.getNodeName().equals("member"))
    				{
    					members.add(xml_parser.getText(node));
    				}
    			}
    		}
    	}
    }

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {
    	// Without a group, nothing is written and false is returned. An empty or null list still
    	// produces an empty members element.
    	if(group == null)
    		return false;

    	xml_writer.writeElement("group", group);
    	xml_writer.writeEmptyElement("members");

    	if(members != null)
    	{
    		Iterator member = members.iterator();
    		while(member.hasNext())
    		{
    			xml_writer.writeElement("member", (String)member.next());
    		}
    	}
    	xml_writer.writeEndTag("members");
        return true;
    }

    public void reset()
    {
    	group = null;
    	if(members != null)
    		members.clear();
    }
    
    public void parseEvent(XmlParser xml_parser)
    {
    	reset();
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        return true;
    }
}
