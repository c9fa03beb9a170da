/*
 * Carries the hello handshake in both directions: parseRequest reads the client's identity and
 * options from child elements, and writeRequestFields writes them back. parseEvent reads the
 * server's reply (session, server, version, sender id, grace period, challenge and maintenance
 * end), and writeResponseFields writes that reply. The reply's version goes to serverVersion, not
 * version, so both versions are kept on one object. Children of a custom block are gathered into
 * customFields on either path and written back inside a custom element, while avail_licenses goes
 * out only through writeExtraFields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.crypto.PasswordCipher;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Hello extends Command{

	protected String name = null;
	protected String role = null;
	protected String closeTimeout = null;
	protected String version = null;
	/**
	 * Maps element name to text. Neither parse path clears it, so a reply parsed after a request
	 * on the same object adds to the request's entries, and a repeated name keeps the last value.
	 */
	protected HashMap customFields = new HashMap();
	protected String session = null;
	protected String serverVersion = null;
	protected String server = null;
	protected String compress = null;
	/**
	 * Written only when true, so a false trigger leaves the element out of the request entirely.
	 */
	protected boolean trigger = false;
	/**
	 * Starts at -200 and is written as that value when the reply carried no sender_id.
	 */
	protected long senderId = -200L;
	protected String deviceType = null;
	protected String customHostId = null;
	protected String nickname = null;
	protected String metadata = null;
	protected String gracePeriodRemaining = null;
	protected String challenge = null;
	protected String bodyText;
	/**
	 * Defaults to 1 and is always written in the request, even when never parsed or set.
	 */
	protected int licenseCount = 1;
	protected int availLicenses = -200;
	protected String maintEnds;

	public Hello() {
	}

	/**
	 * Whitespace text and other non-element children are skipped; each element child becomes one
	 * entry, from its name to its text.
	 */
	private void readCustomFields(XmlParser parser, Node node) throws XmlProtocolException {
		NodeList children = parser.getChildNodes(node);
		for(int i=0;i<children.getLength();i++) {
			node = children.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = node.getNodeName();
			String nodeValue = parser.getText(node);
			customFields.put(nodeName, nodeValue);			
		}
	}

	public String getName() {
		return "hello";
	}

	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node node;
		NodeList children;
		children = parser.getChildNodes(parser.getCurrentNode());

		for(int i=0; i<children.getLength(); i++){
			node = children.item(i);
			String nodeName = node.getNodeName();
			if( nodeName.equals("name")){
				name = parser.getText(node);
			}else if (nodeName.equals("role")){
				role = parser.getText(node);
			}else if (nodeName.equals("version")){
				version = parser.getText(node);
			}else if (nodeName.equals("session")){
				session = parser.getText(node);
			}else if (nodeName.equals("close_timeout")){
				closeTimeout = parser.getText(node);
			}else if (nodeName.equals("custom")){
				readCustomFields(parser, node);
			}else if(nodeName.equals("compress")){
				compress = parser.getText(node);
			}else if(nodeName.equals("trigger")){
				// parseBooleanFlag returns an int; only a result of 1 sets trigger, and any other
				// result clears it.
				trigger = parseBooleanFlag(parser.getText(node)) == 1;
			}else if(nodeName.equals("devicetype")){
				deviceType = parser.getText(node);
			}else if(nodeName.equals("customhostid")){
				customHostId = parser.getText(node);
			}else if(nodeName.equals("license_count")){
				licenseCount = parseInt(parser.getText(node));
			}else if(nodeName.equals("nickname")){
				nickname = parser.getText(node);
			}else if(nodeName.equals("metadata")){
				metadata = parser.getText(node);
			}else if(nodeName.equals("challenge")){
				challenge = parser.getText(node);
			}else if(nodeName.equals("")){
				bodyText = parser.getText(node);
			}
		}
	}

	public void setRole(String role) {
		this.role = role;
	}

	protected boolean writeRequestFields(XmlWriter req)
	{
		req.writeElement("name", name);
		req.writeElement("role", role);
		req.writeElement("version", version);
		req.writeElement("session", session);
		req.writeElement("close_timeout", closeTimeout);
		req.writeElement("compress", compress);
		req.writeElement("devicetype", deviceType);
		req.writeElement("customhostid", customHostId);
		req.writeElement("nickname", nickname);
		req.writeElement("metadata", metadata);
		req.writeInt("license_count", licenseCount);
		req.writeElement("challenge", challenge);
		req.writeElement("", bodyText);

		if(trigger)
			req.writeBooleanElement("trigger", true);

		if(customFields != null && customFields.size() > 0){
			// The entries are written between writeEmptyElement and writeEndTag for custom, and
			// HashMap iteration gives them in no set order.
			req.writeEmptyElement("custom");
			for(Iterator iter = customFields.keySet().iterator();iter.hasNext();) {
				String key = (String)iter.next();
				String value = (String)customFields.get(key);
				req.writeElement(key, value);
			}

			req.writeEndTag("custom");
		}

		return true;
	}

	public String getPeerName() {
		return name;
	}

	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		Node node;
		// Reads from the reply node, not the current node that parseRequest uses.
		Node parent = parser.getReplyNode();
		NodeList children = parser.getChildNodes(parent);

		for(int i=0; i<children.getLength(); i++){
			node = children.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("session")){
				session = parser.getText(node);
			}else if(nodeName.equals("name")){
				name = parser.getText(node);
			}else if(nodeName.equals("server")){
				server = parser.getText(node);
			}else if(nodeName.equals("version")){
				// The reply's version goes to serverVersion, so the version sent in the request is
				// not overwritten.
				serverVersion = parser.getText(node);
			}else if(nodeName.equals("compress")){
				compress = parser.getText(node);
			}else if(nodeName.equals("sender_id")){
				senderId = parseLong(parser.getText(node));
			}else if(nodeName.equals("grace_period_remaining")){
				gracePeriodRemaining = parser.getText(node);
			}else if(nodeName.equals("challenge")){
				challenge = parser.getText(node);
			}else if(nodeName.equals("maint_ends")){
				maintEnds = parser.getText(node);
			}else if(nodeName.equals("custom")){
				readCustomFields(parser, node);
			}
		}
	}

	protected boolean writeResponseFields(XmlWriter rsp) {
		rsp.writeElement("session", session);
		rsp.writeElement("server", server);
		rsp.writeElement("version", serverVersion);
		rsp.writeElement("name", name);
		rsp.writeElement("compress", compress);
		rsp.writeLong("sender_id", senderId);
		rsp.writeElement("grace_period_remaining", gracePeriodRemaining);
		rsp.writeElement("challenge", challenge);
		rsp.writeElement("maint_ends", maintEnds);
		
		if(customFields != null && customFields.size() > 0){
			rsp.writeEmptyElement("custom");
			for(Iterator iter = customFields.keySet().iterator(); iter.hasNext();){
				String key = (String)iter.next();
				String value = (String)customFields.get(key);
				rsp.writeElement(key, value);
			}
			rsp.writeEndTag("custom");
		}
		return true;
	}

	public String getServer() {
		return server;
	}

	protected boolean writeExtraFields(XmlWriter re) {
		re.writeInt("avail_licenses", availLicenses);
		return true;
	}

	/**
	 * Relies on session having been parsed; the result for a null or non-numeric session is
	 * whatever the inherited parseInt helper gives.
	 */
	public int getSessionNumber(){
		return parseInt(session);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setCustomHostId(String customHostId) {
		// A null argument leaves the previous value. Otherwise the value is stored encrypted with
		// PasswordCipher, so writeRequestFields sends the encrypted text, not the plain id.
		if (customHostId != null)
			this.customHostId = PasswordCipher.encrypt(new String(new char[]{}), customHostId);
	}

	public void setMetadata(String metadata) {
		// Works like setCustomHostId: a null argument is ignored and any other value is stored and
		// written encrypted.
		if (metadata != null)
			this.metadata = PasswordCipher.encrypt(new String(new char[]{}), metadata);
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
}
