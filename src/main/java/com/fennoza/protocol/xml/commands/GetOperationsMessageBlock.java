/*
 * Carries a request for a block of operation messages and the reply that returns them. The request
 * names a message, its msg_id, how many messages are asked for and a timeout; the reply echoes
 * msg_id and count_requested and holds an ops_message_block whose element children are each parsed
 * into an Operations object. writeResponseFields writes the block back out, taking count_retrieved
 * from the list size rather than from the parsed value.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetOperationsMessageBlock extends Command {

	private String	name;
	private LinkedList	operations;
	private long timeout;
	/**
	 * Starts at -1, a value writeRequestFields refuses to send.
	 */
	private long msgId;
	private int countRequested;
	private int countRetrieved;
		
	public GetOperationsMessageBlock(){
		name = null;
		operations = new LinkedList();
		timeout = 0;
		msgId = -1;
		countRequested = 0;
		countRetrieved = 0;
		// resetState leaves msgId and countRetrieved untouched, so those keep their values across
		// resets.
		resetState();
	}

	public String getName() {
		return "get_operations_message_block";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		NodeList children = parser.getChildNodes(parser.getCurrentNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);

			if (child!=null && child.getNodeType() == Node.ELEMENT_NODE){
				String nodeName = child.getNodeName();
				if(nodeName.equals("name")){
					name = parser.getText(child);
				}else if(nodeName.equals("msg_id")){
					// Numbers are parsed with Long.parseLong and Integer.parseInt, so non-numeric
					// text throws NumberFormatException out of the parse.
					msgId = Long.parseLong(parser.getText(child));
				}else if(nodeName.equals("count_requested")){
					countRequested = Integer.parseInt(parser.getText(child));
				}else if(nodeName.equals("timeout")){
					timeout = Long.parseLong(parser.getText(child));
				}
			}
		}
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		boolean success = false;
		// A name, a msg_id other than -1 and a non-zero count are all required; otherwise nothing
		// is written and false is returned.
		if(name!=null && msgId != -1 && countRequested != 0){
			success = true;
			writer.writeElement("name", name);
			writer.writeLong("msg_id", msgId);
			writer.writeInt("count_requested", countRequested);
			writer.writeLong("timeout", timeout);
		}
		return success;
	}
	
	public void resetState(){
		name = null;
		operations.clear();
		timeout = 0;
		countRequested = 0;
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		operations.clear();
		NodeList children = parser.getChildNodes(parser.getReplyNode());
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child =children.item(i);

			if (child!=null && child.getNodeType() == Node.ELEMENT_NODE){
				String nodeName = child.getNodeName();
				if(nodeName.equals("msg_id")) {
					msgId = Long.parseLong(parser.getText(child));
				}else if(nodeName.equals("count_requested")) {
					countRequested = Integer.parseInt(parser.getText(child));
				}else if(nodeName.equals("count_retrieved")) {
					countRetrieved = Integer.parseInt(parser.getText(child));
				}else if(nodeName.equals("ops_message_block")){
					NodeList grandchildren = child.getChildNodes();
					for(int j = 0; j < grandchildren.getLength(); j++){
						Node grandchild = grandchildren.item(j);
						// An Operations object is parsed for every child, text nodes included, but
						// only element children are kept; for example, three elements separated by
						// whitespace yield three entries.
						Operations ops = new Operations();
						ops.parseOperations(grandchild.getChildNodes(),parser);
						if (grandchild.getNodeType() == Node.ELEMENT_NODE) operations.add(ops);
					}
				}
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter writer) {
		writer.writeLong("msg_id",msgId);
		writer.writeInt("count_requested", countRequested);
		writer.writeInt("count_retrieved", operations.size());
		writer.writeEmptyElement("ops_message_block");
		Iterator	it = operations.iterator();
		while (it.hasNext()){
			Operations ops = (Operations)it.next();
			ops.writeResponseFields(writer);
		}
		writer.writeEndTag("ops_message_block");
		
		return true;
	}
}
