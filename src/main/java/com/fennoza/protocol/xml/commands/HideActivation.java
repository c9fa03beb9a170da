/*
 * Carries the hide_activation command with a host id, a type and a hide flag. parseRequest reads
 * them from element children only. writeRequestFields writes nothing unless both strings are
 * present and the flag is not -200. The reply has no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HideActivation extends Command
{
	private String hostId = null;
	private String type = null;
	/**
	 * Defaults to 1, so a request with no hide element is written with 1.
	 */
	private int hide = 1;

	public HideActivation() {
	}

	public String getName() {
		return "hide_activation";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node node;
		Node parent = parser.getCurrentNode();
		NodeList children;
		children = parser.getChildNodes(parent);

		for(int i=0; children!=null && i<children.getLength(); i++){
			node = children.item(i);
			if(node==null || node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = node.getNodeName();
			if( nodeName.equals("host_id")){
				hostId = parser.getText(node);
			}else if (nodeName.equals("type")){
				this.type = parser.getText(node);
			}else if(nodeName.equals("hide")){
				// The parseBooleanFlag result is stored as is, and a result of -200 makes
				// writeRequestFields return false.
				hide = parseBooleanFlag(parser.getText(node));
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		// The check comes before any write, so a refused request leaves no partial fields in the
		// writer.
		if (hostId == null || type == null || hide == -200)
			return false;
		
		req.writeElement("host_id", hostId);
		req.writeElement("type", type);
		req.writeBoolean("hide", hide);
		return true;
	}

	public void parseEvent(XmlParser parser) {
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		return true;
	}

}
