/*
 * Carries the get_principals exchange: the request may carry a comma-separated filter, and the
 * reply carries a list of principals, each built by Principal.parse from a principal element
 * inside principals. The filter is kept as a list of words and joined back with commas when the
 * request is written. parseEvent begins with resetState, which also drops the filters, while
 * parseRequest resets nothing.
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

public class GetPrincipals extends Command {
	
	private List    principals;
	private List    filters;
		
	public String getName() {
		return "get_principals";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		NodeList children = parser.getChildNodes(parser.getCurrentNode());
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeName().equals("filter")){
				String value = parser.getText(child);
				// Splits on a comma plus any whitespace after it, so "a, b,c" becomes a, b and c;
				// each filter element replaces the previous list.
				String[] words = value.split(",\\s*");
				if(words!=null){
					filters = new LinkedList();
					for(int j = 0; j < words.length; j++){
						filters.add(words[j]);
					}
				}	
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		if(filters!=null){
			StringBuffer buf = new StringBuffer();
			Iterator it = filters.iterator();
			while(it.hasNext()){
				String current = (String)it.next();
				buf.append(current+",");
			}
			// Removes the trailing comma left by the loop, so a, b and c are written as a,b,c; an
			// empty list writes an empty filter element.
			if(buf.length() > 0){
				buf.deleteCharAt(buf.length()-1);
			}
			writer.writeElement("filter", buf.toString());
			return true;
		}else{
			// Without filters no filter element is written, but the method still returns true.
			return true;
		}
	}
	
	public void resetState(){
		if(principals!=null){
			principals.clear();
		}
		if(filters!=null){
			filters.clear();
		}
		principals = null;
		filters = null;
	}
	
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		resetState();
		principals = new LinkedList();
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);
			String nodeName = child.getNodeName();
			if(nodeName.equals("principals")){
				NodeList grandchildren = child.getChildNodes();
				for(int j = 0; j < grandchildren.getLength(); j++){
					Node grandchild = grandchildren.item(j);
					if(grandchild.getNodeName().equals("principal")){
						Principal current = Principal.parse(grandchild, parser);
						principals.add(current);
					}
				}
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter writer) {
		writer.writeEmptyElement("principals");
		if(principals!=null){
			Iterator it = principals.iterator();
			while(it.hasNext()){
				Principal principal = (Principal) it.next();
				writer.writeEmptyElement("principal");
				principal.writeTo(writer);
				writer.writeEndTag("principal");
				
			}
		}
		writer.writeEndTag("principals");
		return true;
	}
}
