/*
 * Carries a notification command whose only payload is a content string. The string is read the
 * same way from a request or a reply node, and every write path writes it back as a CDATA element.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Notification extends Command {
	
	private String content;
	
	public Notification() {
	}
	
	/**
	 * Takes the first child's value of each content child, so the last one that has a child wins.
	 * A content element with no child leaves the earlier value.
	 */
	private void parseContent(XmlParser parser,Node node) { 
		NodeList children = parser.getChildNodes(node);
		
		for (int i = 0 ; i < children.getLength() ; i++) {
			Node contentNode = children.item(i);
			String nodeName = contentNode.getNodeName();
			if (nodeName.equals("content")) {
				Node value = contentNode.getFirstChild();
				if (value != null) {
					content = value.getNodeValue();
				}
			}
		}
	}
	
	@Override
	public String getName() {
		return "notification";
	}
	
	@Override
	public void parseRequest(XmlParser parser) {
		parseContent(parser,parser.getCurrentNode());
	}
	
	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		if (content != null) {
			// the content is written as a CDATA element
			writer.writeCDataElement("content",content);
		}
		return true;
	}
	
	@Override
	public void parseEvent(XmlParser parser) {
		parseContent(parser,parser.getReplyNode());
	}
	
	/**
	 * Response fields and extra fields both delegate here to writeRequestFields, so all three
	 * write the same content element.
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		return writeRequestFields(writer);
	}
	
	@Override
	protected boolean writeExtraFields(XmlWriter writer) {
		return writeResponseFields(writer);
	}
}
