/*
 * Handles list_activations: the request carries an optional filter_type, and the reply is a list
 * of device elements, each read into a map from field name to text. Both parse methods call reset
 * first, so each parse starts with no devices and no filter type. The hostid and meta_data fields
 * are decrypted with PasswordCipher when parsed and encrypted again when written, so the maps hold
 * decrypted text while the XML carries the encrypted form.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.crypto.PasswordCipher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListActivations extends Command{

	/**
	 * Stays null when the reply has no device element, and writeResponseFields then writes
	 * nothing; the list is made when the first device is found.
	 */
	private List devices = null;
	private String filterType = null;

	public ListActivations(){
	}

	public String getName() {
		return "list_activations";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		// Clearing first drops any devices left from an earlier reply on this object.
		reset();
		Node node;
		NodeList children;
		children = parser.getChildNodes(parser.getCurrentNode());

		for(int i=0; i<children.getLength(); i++){
			node = children.item(i);
			String nodeName = node.getNodeName();
			if( nodeName.equals("filter_type")){
				this.filterType = parser.getText(node);
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		req.writeElement("filter_type", filterType);
		return true;
	}

	public void reset() {
		devices = null;
		filterType = null;
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		// Also clears filterType, so a filter type parsed from a request does not survive parsing
		// the reply on the same object.
		reset();
		Node node;
		NodeList children;
		children = parser.getChildNodes(parser.getReplyNode());
		for(int i=0; i<children.getLength(); i++) {
			node = children.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("device")) {
				NodeList deviceFields = node.getChildNodes();
				HashMap device = new HashMap();
				for(int j=0;j<deviceFields.getLength();j++) {
					Node deviceField = deviceFields.item(j);
					// Whitespace text and other non-element children of device are skipped, so
					// only element fields enter the map.
					if(deviceField==null || deviceField.getNodeType() != Node.ELEMENT_NODE)
					   continue;
					String fieldName = deviceField.getNodeName();
					String fieldValue = parser.getText(deviceField);
					if (fieldName.equals("hostid") || fieldName.equals("meta_data")) {
						fieldValue = PasswordCipher.decrypt(new String(new char[]{}), fieldValue);
					}
					// A field name repeated inside one device keeps only its last value.
					device.put(fieldName, fieldValue);
				}
				if(devices == null)
					devices = new LinkedList();
				devices.add(device);
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		if(devices!=null){
			for(Iterator iter = devices.iterator(); iter.hasNext(); ){
				HashMap device = (HashMap)iter.next();
				rsp.writeEmptyElement("device");
				// Fields come out in HashMap order, not the order they had in the reply.
				for(Iterator iter2 = device.entrySet().iterator(); iter2.hasNext();) {
					Map.Entry entry = (Map.Entry)iter2.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					if (key.equals("hostid") || key.equals("meta_data")) {
						value = PasswordCipher.encrypt(new String(new char[]{}), value);
					}						
					rsp.writeElement(key, value);
				}
				rsp.writeEndTag("device");
			}
		}
		return true;
	}
}
