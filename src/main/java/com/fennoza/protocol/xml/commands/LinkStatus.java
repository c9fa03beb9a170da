/*
 * Collects link status entries from a link_status reply and writes them back. parseEvent turns
 * each link child into a LinkStatusData and keeps the ones whose parseXml succeeds, and
 * writeResponseFields writes the kept entries in order. The request carries no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.LinkStatusData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkStatus extends Command {
	/**
	 * Created by reset, which the constructor calls, so it is not null after construction;
	 * parseEvent does not reset it, so a second parse appends to the first.
	 */
	private List links;

	public LinkStatus() {
		reset();
	}

	public String getName() {
		return "link_status";
	}

	public void parseRequest(XmlParser parser) {
	}

	public void addLink(LinkStatusData linkData){
		links.add(linkData);
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		return true;
	}

	public void reset() {
		links = new LinkedList();
	}
	
	public void parseEvent(XmlParser parser) {
		Node parent = parser.getReplyNode();
		NodeList children = parser.getChildNodes(parent);

		Node node;

		for(int i = 0; children != null && i < children.getLength(); i++){
		  node = children.item(i);
		  String nodeName = node.getNodeName();
		  // The match ignores case, so LINK or Link children are read too.
		  if (nodeName.equalsIgnoreCase("link")){
		    LinkStatusData linkData = new LinkStatusData();
		    if (linkData.parseXml(node))
			addLink(linkData);
		  }		 
		}
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		// An empty list makes the write return false with nothing written.
		if (!links.isEmpty()) {
			for(Iterator iter = links.iterator(); iter.hasNext(); ){
				((LinkStatusData) iter.next()).writeXml(rsp);				
			}
			return true;
		}
		else{
			return false;
		}		
	}
	
}
