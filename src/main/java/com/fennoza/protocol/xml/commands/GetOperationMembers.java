/*
 * Carries the get_operation_members exchange: the request names an operation, and the reply
 * carries that operation plus the text of each member element inside members. parseRequest and
 * parseEvent both begin with resetState; parseEvent then creates a new list, so members from
 * earlier replies never mix in. Both write methods depend on operation: while it is null they
 * output nothing and return false.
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

public class GetOperationMembers extends Command {

	private String     operation;
	private List       members;
		

	public String getName() {
		return "get_operation_members";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		resetState();
		Node parent = parser.getCurrentNode();
		NodeList children = parent.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("operation")){
				operation = parser.getText(child);
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		boolean retval = false;
		if(operation!=null){
			retval = true;
			writer.writeElement("operation", operation);
		}
		return retval;
	}

	
	public void resetState(){
		operation = null;
		// The list is emptied but kept, so after parseRequest members is an empty list rather than
		// null when a reply had been parsed before.
		if(members!=null){
			members.clear();
		}
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		resetState();
		
		Node parent = parser.getReplyNode();
		NodeList children = parent.getChildNodes();
		members = new LinkedList();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("operation")){
				operation = parser.getText(child);
			}else if(nodeName.equals("members")){
				NodeList grandchildren = child.getChildNodes();
				for(int j = 0; j < grandchildren.getLength(); j++){
					Node grandchild = grandchildren.item(j);
					if(grandchild.getNodeName().equals("member")){
						members.add(parser.getText(grandchild));
					}
				}
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter writer) {
		boolean retval = false;
		if(operation!=null){
			retval = true;
			writer.writeElement("operation", operation);
			// The members element is written even when no members were parsed, giving an empty
			// element.
			writer.writeEmptyElement("members");
			if(members!=null){
				Iterator it = members.iterator();
				while(it.hasNext()){
					String member = (String) it.next();
					writer.writeElement("member", member);
				}
			}
			writer.writeEndTag("members");
		}
		return retval;
	}

}
