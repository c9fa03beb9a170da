/*
 * Carries the get_members exchange: the request names a group, and the reply carries that group,
 * its type and the text of each member element. Both parse methods begin with resetState, and
 * parseEvent then allocates a new members list. The write methods write nothing and return false
 * when their required fields are missing: the request needs group, and the response needs both
 * group and type.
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

public class GetMembers extends Command {
	
	private String     group;
	private String     type;
	private List       members;
		

	public String getName() {
		return "get_members";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		resetState();
		Node parent = parser.getCurrentNode();
		NodeList children = parent.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("group")){
				group = parser.getText(child);
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		boolean retval = false;
		if(group!=null){
			retval = true;
			writer.writeElement("group", group);
		}
		return retval;
	}

	
	public void resetState(){
		group = null;
		// The members list is emptied but kept; parseEvent replaces it anyway, while after
		// parseRequest it stays an empty list rather than null.
		type = null;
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
			Node child =  children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("group")){
				group = parser.getText(child);
			}else if(nodeName.equals("type")){
				type = parser.getText(child);
			}else if(nodeName.equals("members")){
				NodeList grandchildren = child.getChildNodes();
				for(int j = 0; j < grandchildren.getLength(); j++){
					Node grandchild = grandchildren.item(j);
					if(grandchild.getNodeName().equals("member")){
						// Member names are kept as raw text in document order.
						members.add(parser.getText(grandchild));
					}
				}
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter writer) {
		boolean retval = false;
		// A reply missing either group or type writes no fields at all, even if members were
		// parsed.
		if(group!=null && type!=null){
			retval = true;
			writer.writeElement("group", group);
			writer.writeElement("type", type);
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
