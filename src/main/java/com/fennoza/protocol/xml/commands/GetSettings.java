/*
 * Handles the get_settings command: parseRequest copies the sequence_number attribute and any
 * filter element into state, and writeRequestFields writes the filter list back as one
 * comma-joined element. parseEvent keeps the sequence_number and the whole reply node.
 * writeResponseFields writes whichever of the inherited encoder settings, server settings or reply
 * node is set, checked in that order. The filters list parsed from the request is also handed to
 * the encoder settings writer.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetSettings extends Settings
{
	// Request
	protected List filters = null;

	public GetSettings()
	{
		commandType = 201;
	}

	public String getName() {
		return "get_settings";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node node = parser.getCurrentNode();
		NamedNodeMap attrs = node.getAttributes();
		node = attrs.getNamedItem("sequence_number");
		// The entry is removed when the attribute is absent, so a sequence number from an earlier
		// parse on this object is not carried over.
		if(node != null){
			extraParams.put("sequence_number", node.getNodeValue());
		}else
			extraParams.remove("sequence_number");

		NodeList children = parser.getChildNodes(parser.getCurrentNode());

		for(int i=0; i<children.getLength(); i++){
			node = children.item(i);
			String nodeName = node.getNodeName();
			// Each filter element builds a new list, so when several appear only the last one's
			// items are kept.
			if( nodeName.equals("filter")){
				String filterListString = parser.getText(node);
				String []filterArray = filterListString.split("");
				if(filterArray != null) {
					filters = new LinkedList();
					for(int idx = 0; idx < filterArray.length; ++idx)
						filters.add(filterArray[idx]);
				}
			}		
		}
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		if(filters != null) {
			StringBuffer filterStringBuf = new StringBuffer();
			for(Iterator iter = filters.iterator(); iter.hasNext();) {
				filterStringBuf.append((String)iter.next());
				// The comma goes only between items, so a list of a and b is written as "a,b".
				if(iter.hasNext())
					filterStringBuf.append(",");
			}			
			req.writeElement("filter", filterStringBuf.toString());
		}
		return true;
	}

	public void parseEvent(XmlParser parser)
	{
		Node node = parser.getReplyNode();
		NamedNodeMap attrs = node.getAttributes();
		node = attrs.getNamedItem("sequence_number");
		if(node != null){
			extraParams.put("sequence_number", node.getNodeValue());
		}else
			extraParams.remove("sequence_number");

		// The reply node is kept whole so writeResponseFields can write it out when neither
		// settings object is set.
		this.node = parser.getReplyNode();
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		if(this.encoderSettings != null) {
			SettingsUtil.writeEncoderSettings(encoderSettings, filters, rsp);
		} else if(this.serverSettings != null) {
			SettingsUtil.writeServerSettings(serverSettings, rsp);
		} else if(this.node != null) {
			SettingsUtil.writeNodeTree(node, rsp);
		}
		return true;
	}
}
