/*
 * Carries a set_principal_comment request that pairs a principal name with a new comment.
 * parseRequest clears both fields and reads them from the name and comment children.
 * writeRequestFields writes both without a null check. Events and responses add nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a command to change the comment for a principal.
 */
public class SetPrincipalComment extends Command
{
    /** Name of principal being changed */
	private String name;
    /** New comment for the principal */
    private String comment;
    

    public String getName()
    {
        return "set_principal_comment";
    }

    
    public void parseRequest(XmlParser xml_parser) throws XmlProtocolException
    {
    	// Resetting first leaves a field that is absent from this request null, rather than
    	// holding a value from an earlier parse.
    	reset();
    	
    	Node node = xml_parser.getCurrentNode();
    	NodeList children = node.getChildNodes();
    	for(int i = 0; i < children.getLength(); i++)
    	{
    		node = children.item(i);
    		if(node.getNodeName().equals("name"))
    		{
    			name = xml_parser.getText(node);
    		}
    		else if(node.getNodeName().equals("comment"))
    		{
    			comment = xml_parser.getText(node);
    		}
    	}
    }

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {   	
    	xml_writer.writeElement("name", name);
    	xml_writer.writeElement("comment", comment);
    	// Returns true, so the request is written even if name or comment was never set.
    	return true;
    }

    public void reset()
    {
    	name = null;
    	comment = null;
    }
    
    public void parseEvent(XmlParser xml_parser)
    {
    }

    
    protected boolean writeResponseFields(XmlWriter xml_writer)
    {   
        return true;
    }
}
