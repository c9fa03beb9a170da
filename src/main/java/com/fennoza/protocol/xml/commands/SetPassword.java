/*
 * Carries a set_password request with a username and a password. parseRequest clears both fields,
 * reads the name and password children, and throws XmlProtocolException if either is still null
 * afterwards. writeRequestFields writes both as they stand. Events just clear the fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sets the password for a user account.
 */
public class SetPassword extends Command
{
    private String username;
    private String password;
    

    public String getName()
    {
        return "set_password";
    }

    
    public void parseRequest(XmlParser xml_parser) throws XmlProtocolException
    {
    	// Clearing first means values left from an earlier parse cannot satisfy the checks below.
    	reset();

    	Node node = xml_parser.getCurrentNode();
    	NodeList nodes = xml_parser.getChildNodes(node);

    	for(int i = 0; i < nodes.getLength(); i++)
    	{
    		node = nodes.item(i);
    		if(node.getNodeName().equals("name"))
    		{
    			username = xml_parser.getText(node);
    		}
    		else if(node.getNodeName().equals("password"))
    		{
    			password = xml_parser.getText(node);
    		}
    	}

    	// The checks run after the loop, so element order does not matter. The username check
    	// comes first and is reported first.
    	if(username == null)
    		throw new XmlProtocolException("Set Password message is missing the username.");
    	
    	if(password == null)
    		throw new XmlProtocolException("Set Password message is missing the password.");
    }

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {   	
    	xml_writer.writeElement("name", username);
    	xml_writer.writeElement("password", password);
    	return true;
    }

    public void reset()
    {
    	username = null;
    	password = null;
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
