/*
 * Carries the init_archive command, whose only field is a device name read from a device child
 * element and written back as is; the reply has no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InitArchive extends Command
{
	protected String device = null;

	public InitArchive(){
	}

	public String getName() {
		return "init_archive";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node node;
		Node parent = parser.getCurrentNode();
		NodeList children;
		children = parser.getChildNodes(parent);

		// A null child list or null item is passed over, and non-element children are skipped, so
		// only an element named device sets the field; without one, device stays null.
		for(int i=0; children!=null && i<children.getLength(); i++){
			node = children.item(i);
			if(node==null || node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = node.getNodeName();
			if( nodeName.equals("device")){
				device = parser.getText(node);
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		req.writeElement("device", device);
		return true;
	}

	public void parseEvent(XmlParser parser) {
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		return true;
	}

}
