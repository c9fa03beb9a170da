/*
 * Extends Profiles for the get_profiles exchange: the request carries a filter and an optional
 * sequence_number attribute, and the reply's profiles are read by parseProfiles and written by
 * writeProfiles from Profiles. Each parse stores the sequence_number of that message in
 * extraParams, or removes the key when the attribute is absent.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetProfiles extends Profiles {

	/**
	 * Starts as an empty string, so writeRequestFields writes a filter element even when setFilter
	 * was never called.
	 */
	protected String filter = "";
	
	public String getName() {
		return "get_profiles";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		resetState();
		
		Node attr = parser.getCurrentNode().getAttributes().getNamedItem("sequence_number");
		if(attr!=null) {
			extraParams.put("sequence_number", attr.getNodeValue());
		} else {
			extraParams.remove("sequence_number");
		}
		NodeList children = parser.getChildNodes(parser.getCurrentNode());
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeName().equals("filter")){
				// When several filter elements are present, the last one wins.
				filter = parser.getText(child);
			}
		}
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		writer.writeElement("filter", filter);
		return true;
	}

	public void parseEvent(XmlParser parser) {
		Node attr = parser.getReplyNode().getAttributes().getNamedItem("sequence_number");
		if(attr!=null) {
			extraParams.put("sequence_number", attr.getNodeValue());
		} else {
			extraParams.remove("sequence_number");
		}
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		parseProfiles(parser, children);
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		writeProfiles(writer);
		return true;
	}

}
