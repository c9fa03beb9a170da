/*
 * Carries the get_operations exchange: the request names a principal, and the reply carries that
 * principal and a list of operations, each built by Principal.parse. Each parse begins with
 * resetState, which nulls the principal and drops the list; parseEvent then allocates a new list.
 * On output each operation is wrapped in its own operation element around the fields
 * Principal.writeTo produces, all inside one operations element.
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

public class GetOperations extends Command {
	
	private String     principal;
	private List    operations;

	public String getName() {
		return "get_operations";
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
		if(operations!=null){
			operations.clear();
			operations = null;
		}
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		resetState();
		operations = new LinkedList();
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("operations")){
				NodeList grandchildren = child.getChildNodes();
				for(int j = 0; j < grandchildren.getLength(); j++){
					Node grandchild = grandchildren.item(j);
					if(grandchild.getNodeName().equals("operation")){
						// Only operation elements directly inside an operations element are read;
						// other elements at that level are skipped.
						operations.add(Principal.parse(grandchild, parser));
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
		// Written even when no reply has been parsed, as an empty operations element.
		writer.writeEmptyElement("operations");
		if(operations!=null){
			Iterator it = operations.iterator();
			while(it.hasNext()){
				Principal operation = (Principal) it.next();
				writer.writeEmptyElement("operation");
				operation.writeTo(writer);
				writer.writeEndTag("operation");
			}
		}
		writer.writeEndTag("operations");
		return true;
	}

	
}
