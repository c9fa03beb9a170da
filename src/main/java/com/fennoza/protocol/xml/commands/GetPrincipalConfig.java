/*
 * Carries the get_principal_config exchange: a request naming a principal and a config key, and a
 * reply carrying the config content along with the name and key. Element names are matched
 * ignoring case. Both parse methods begin with resetState, so no field survives from an earlier
 * message.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetPrincipalConfig extends Command {

	private String     name;
	private String     key;
	private String	   content;
	
	public String getName() {
		return "get_principal_config";
	}

	public void parseRequest(XmlParser parser){
		resetState();
		NodeList children = parser.getChildNodes(parser.getCurrentNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equalsIgnoreCase("key")){
				key = Command.getNodeText(child);
			}else if(nodeName.equalsIgnoreCase("name")) {
				name = Command.getNodeText(child);
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		// Both elements are written even when null, and true is returned either way.
		writer.writeElement("name", name);
		writer.writeElement("key", key);
		return true;
	}
	
	public void resetState(){
		name = null;
		content = null;
		key = null;
	}
	
	public void parseEvent(XmlParser parser) {
		resetState();
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equalsIgnoreCase("content")){
				content = Command.getNodeText(child);
			}else if(nodeName.equalsIgnoreCase("name")) {
				name = Command.getNodeText(child);
			}else if(nodeName.equalsIgnoreCase("key")) {
				key = Command.getNodeText(child);
			}
		}
	}


	protected boolean writeResponseFields(XmlWriter writer) {
		boolean success = false;
		// The reply is written only when content was found; the key is not echoed back, only the
		// name and the content as CDATA.
		if(content != null){
			success = true;
			writer.writeElement("name", name);
			writer.writeCDataElement("content", content.toString());
		}
		return success;
	}
}
