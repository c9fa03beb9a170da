/*
 * Carries the get_groups exchange: the request names one principal, and the reply lists that
 * principal's groups as Principal objects built by Principal.parse. parseRequest and parseEvent
 * both begin with resetState, so each parse replaces the principal and drops any previous group
 * list; parseEvent then allocates a fresh list before reading groups. writeResponseFields writes
 * the principal when known and always writes a groups element, which is empty when no list has
 * been parsed.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.principal.Principal;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetGroups extends Command {

	private String     principal;
	private List       groups;
	
	public String getName() {
		return "get_groups";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		resetState();
		Node parent = parser.getCurrentNode();
		NodeList children = parser.getChildNodes(parent);
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("principal")){
				principal = parser.getText(child);
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		// The principal element is written even when principal is null, and the method returns
		// true either way.
		writer.writeElement("principal", principal);
		return true;
	}
	
	public void resetState(){
		principal = null;
		if(groups!=null){
			groups.clear();
			groups = null;
		}
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		resetState();
		groups = new LinkedList();
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("groups")){
				NodeList grandchildren = child.getChildNodes();
				for(int j = 0; j < grandchildren.getLength(); j++){
					Node grandchild = grandchildren.item(j);
					if(grandchild.getNodeName().equals("group")){
						// Only group elements inside a groups element are parsed; each becomes one
						// Principal, in document order, duplicates included.
						groups.add(Principal.parse(grandchild, parser));
					}
				}
			}else if(nodeName.equals("principal")){
				principal = parser.getText(child);
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter writer) {

		if(principal!=null){
			writer.writeElement("principal", principal);
		}
		writer.writeEmptyElement("groups");
		if(groups!=null){
			Iterator it = groups.iterator();
			while(it.hasNext()){
				Principal group = (Principal) it.next();
				writer.writeEmptyElement("group");
				group.writeTo(writer);
				writer.writeEndTag("group");
			}
		}
		writer.writeEndTag("groups");
		return true;

	}
}
