/*
 * Builds on Operations to send a get_operations_message request and to read the reply's operations
 * through parseOperations. The request is written only when the msg id is other than -200, the
 * message name is non-empty and at least one operation is present; otherwise nothing is written
 * and false is returned. The response reuses the Operations request writer.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

public class GetOperationsMessage extends Operations{

	public GetOperationsMessage(){
		super();
		reset();
	}


	public String getName() {
		return "get_operations_message";
	}

	protected boolean writeRequestFields(XmlWriter writer){
		
		if ( getMsgId() !=-200 && 
				( getMessageName()!=null && !getMessageName().isEmpty() ) && 
				( !operations.isEmpty() ) ){
			writer.writeElement("name", getMessageName());
			writer.writeLong("msg_id", getMsgId());
			writer.writeLong("timeout",getTimeout());
		} else {
			return false;
		}
		return true;
	}

	public long getTimeout(){
		return getLong("timeout");
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException{
		parseOperations(parser.getChildNodes(parser.getReplyNode()),parser);
	}

	protected boolean writeResponseFields(XmlWriter writer){
		return super.writeRequestFields(writer);
	}

}
