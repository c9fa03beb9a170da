/*
 * Extends the unpublish command into get_stream by adding a transport element. parseRequest runs
 * the parent's parsing first and then picks up transport, and writeRequestFields writes the
 * parent's fields before transport. The response has no fields of its own, and stream_user is
 * written as an extra field only when set.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetStream extends Unpublish
{
    protected String transport = null;
    private String streamUser;

    public String getName()
    {
    	return "get_stream";
    }

    public void parseRequest(XmlParser parser) throws XmlProtocolException
    {
    	super.parseRequest(parser);

    	NodeList children = parser.getChildNodes(parser.getCurrentNode());

        for(int i=0; i<children.getLength(); i++){
                Node node = children.item(i);
                String nodeName = node.getNodeName();
                // A later transport element overwrites an earlier one; with none present,
                // transport keeps whatever value it already had.
                if( nodeName.equals("transport")){
                		transport = parser.getText(node);
                }
        }
    }
    
	public void setTransport(String transport) {
		this.transport = transport;
	}

    protected boolean writeRequestFields(XmlWriter req)
    {
    	// The parent's result is not checked, so transport is written and true returned either
    	// way.
    	super.writeRequestFields(req);
       req.writeElement("transport", transport);
       return true;
    }
    
    public String getTransport()
    {
    	return this.transport;
    }
    
    public void parseEvent(XmlParser parser) throws XmlProtocolException
    {
    		super.parseEvent(parser);
    }

    protected boolean writeExtraFields(XmlWriter re)
    {
        if (streamUser != null)
            re.writeElement("stream_user", streamUser);
		return true;
	}

    protected boolean writeResponseFields(XmlWriter rsp)
    {
		return true;
	}


}
