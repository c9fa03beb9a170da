/*
 * Carries the get_logins exchange, whose request has no fields and whose reply lists login names
 * as plain strings. parseEvent replaces the list on each call with the text of every login element
 * inside a logins element. writeResponseFields writes those strings back inside a logins element.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetLogins extends Command {

	private List     logins;
	
	public String getName() {
		return "get_logins";
	}

	public void parseRequest(XmlParser parser) {
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		return true;
	}
	
	/**
	 * Leaves logins null, so a following writeResponseFields writes an empty logins element.
	 */
	public void resetLogins(){
		if(logins!=null){
			logins.clear();
		}
		logins = null;
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		resetLogins();
		logins = new ArrayList();
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("logins")){
				NodeList grandchildren = child.getChildNodes();
				for(int j = 0; j < grandchildren.getLength(); j++){
					Node grandchild = grandchildren.item(j);
					if(grandchild.getNodeName().equals("login")){
						// Each login's text is stored as is, in document order, with duplicates
						// kept.
						logins.add(parser.getText(grandchild));
					}
				}
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter writer) {

		writer.writeEmptyElement("logins");
		if(logins!=null){
			Iterator it = logins.iterator();
			while(it.hasNext()){
				String login = (String) it.next();
				writer.writeElement("login", login);
			}
		}
		writer.writeEndTag("logins");
		return true;

	}
}
