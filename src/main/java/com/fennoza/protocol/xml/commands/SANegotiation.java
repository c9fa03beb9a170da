/*
 * parseParam sorts each incoming element: the two ids go to int fields, sa_id, session and
 * stream_name go to EncryptionCommand, and every other name goes into the parameters map. That map
 * is how values such as server_key and client_proof reach a security association. Requests and
 * replies both write the base class fields followed by the same parameters.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One round of security association negotiation. Besides the EncryptionCommand fields it carries a
 * transaction id, a session id and a map of algorithm parameters (offer-0..N, accept, and whatever
 * the association itself exchanges), each written as an element of its own.
 */
public class SANegotiation extends EncryptionCommand {
	// Default of -200 means value not set
	private int transactionId = -200;
	private int sessionId = -200;
	private Map parameters = new HashMap();

	@Override
	public String getName() {
		return "s_a_negotiation";
	}

	public Map getParameters() {
		return parameters;
	}

	/**
	 * Keeps the caller's map itself, so later changes to it appear in the next write.
	 */
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void reset() {
		super.reset();
		transactionId = -200;
		sessionId = -200;
		// A new map is installed instead of clearing the old one, so a map already handed out by
		// getParameters or passed to setParameters is left untouched.
		parameters = new HashMap();
	}

	@Override
	protected void parseParam(String name, String value) {
		// -200 marks an unset id, and writeParameters leaves such ids out entirely.
		if (name.equals("transaction_id")) {
			transactionId = parseInt(value);
		} else if (name.equals("session_id")) {
			sessionId = parseInt(value);
		} else if (name.equals("sa_id") || name.equals("session") || name.equals("stream_name")) {
			super.parseParam(name, value);
		} else {
			parameters.put(name, value);
		}
	}

	private void writeParameters(XmlWriter xml) {
		if (transactionId != -200) {
			xml.writeInt("transaction_id", transactionId);
		}
		if (sessionId != -200) {
			xml.writeInt("session_id", sessionId);
		}
		// HashMap order is unspecified, so elements may come out in any order; the AES association
		// looks them up by name. String.valueOf writes a null value as the text null.
		for (Iterator iter = parameters.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			xml.writeElement((String) entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		super.writeRequestFields(xml);
		writeParameters(xml);
		return true;
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		super.writeResponseFields(xml);
		writeParameters(xml);
		return true;
	}
}
