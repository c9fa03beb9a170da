/*
 * Provides the abstract base for the XML protocol commands. Each subclass supplies a tag name and
 * hooks that write or parse its request, event and response fields. The format methods wrap a
 * hook's output in a message, event or response header carrying user, port and the command type,
 * with extraParams as attributes on the command tag, and return null as soon as a hook returns
 * false. The static helpers turn text into numbers and return -200, or -1 for bytes, when parsing
 * fails. commandType, a decimal in the header, also selects the offset encoding some subclasses
 * use.
 */
package com.fennoza.protocol.xml.commands;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fennoza.protocol.xml.Reply;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.random.Base64Decoder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class Command implements Reply {
	/**
	 * The type is sent as a decimal string in every header through getCommandTypeString, and
	 * CaptureFrame picks its offset writer from these four values.
	 */
	public static final int TYPE_XML_WRAPPED_STRING = 200;
	public static final int TYPE_XML_WRAPPED_OFFSETS = 201;
	public static final int TYPE_XML_RAW_OFFSETS_OTHER = 300;
	public static final int TYPE_XML_RAW_OFFSETS = 301;

	/**
	 * Only the first child is read, so text split across several child nodes returns just its
	 * first piece; a null node, a missing child or a first child that is neither text nor CDATA
	 * gives "".
	 */
	public static String getNodeText(Node node) {
		// collect the text inside the node
		String text = "";
		Node child = null;

		if (node == null) {
			return ("");
		}

		child = node.getFirstChild();
		if ((child == null) ||
				(child.getNodeType() != Node.TEXT_NODE && child.getNodeType() != Node.CDATA_SECTION_NODE)) {
			return ("");
		}

		text = ( (Text) child).getNodeValue();

		return ( text);
	}

	/**
	 * Null, empty or malformed input raises NumberFormatException inside Integer.parseInt and
	 * yields -200, so a real value of -200 cannot be told apart from a failure.
	 */
	public static int parseInt(String value) {
		int result = -200;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {}
		return ( result);
	}

	/**
	 * Unlike getNodeText, this accepts only a plain text child, so a CDATA child yields -200.
	 */
	public static int getNodeInt(Node node) {
		int result = -200;

		if (node == null) {
			return ( result);
		}

		Node child = node.getFirstChild();
		if ((child == null) ||
				(child.getNodeType() != Node.TEXT_NODE)) {
			return ( result);
		}

		try {
			result = parseInt( ( (Text) child).getNodeValue());
		} catch (NumberFormatException e) {}

		return ( result);
	}

	/**
	 * Falls back to -1, so "200", which is beyond the byte range, returns -1.
	 */
	public static byte parseByte(String value) {
		byte result = -1;
		try {
			result = Byte.parseByte(value);
		} catch (NumberFormatException e) {}

		return ( result);
	}

	public static long getNodeLong(Node node) {
		long result = -200;

		if (node == null) {
			return ( result);
		}

		Node child = node.getFirstChild();
		if ((child == null) ||
				(child.getNodeType() != Node.TEXT_NODE)) {
			return ( result);
		}

		try {
			result = parseLong( ( (Text) child).getNodeValue());
		} catch (NumberFormatException e) {}
		return ( result);
	}

	public static long parseLong(String value) {
		long result = -200;
		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException e) {}
		return ( result);
	}

	/**
	 * Matching ignores case, so "TRUE" gives 1 and "False" gives 0; null or any other text gives
	 * -200.
	 */
	public static int parseBooleanFlag(String flag) {
		int flagAsInt = -200;

		if (flag != null) {
			if (flag.equalsIgnoreCase("true")) {
				return 1;
			}
			if (flag.equalsIgnoreCase("false")) {
				return 0;
			}
		}

		return ( flagAsInt);
	}

	public static double parseDouble(String value) {
		double result = -200.0;
		try {
			result = Double.parseDouble(value);
		} catch (NumberFormatException e) {}

		return ( result);
	}

	/**
	 * The decoded bytes become a String in the platform default charset; a null result from the
	 * decoder gives an empty string.
	 */
	public static String decodeBase64(String text) {
		byte[] decoded = (new Base64Decoder()).decode(text);
		return ( decoded != null ? (new String(decoded)) : (new String("")));
	}

	@JsonIgnore
	public abstract String getName();

	public Command() {
	}

	/**
	 * A false from writeRequestFields abandons the partly built writer and returns null.
	 */
	public String formatRequest(String user, String port) {
		XmlWriter w = new XmlWriter();
		w.writeHeader("message", user, port, getCommandTypeString());
		w.startTagWithEmpty(getName(), extraParams, false);
		if (!writeRequestFields(w)) {
			return ( null);
		}
		w.endCurrentTag();
		w.endTag("message");

		return ( w.getXml());

	}

	/**
	 * The code is passed as a tag name to writeEmptyStartTag inside the error element, and
	 * writeExtraFields can add more content before the error element is closed.
	 */
	public String formatErrorResponse(String user, String port, String code) {
		XmlWriter w = new XmlWriter();
		w.writeHeader("response", user, port, getCommandTypeString());
		w.startElement(getName());
		w.writeEmptyElement("error");

		w.writeEmptyStartTag(code, true);

		if (!writeExtraFields(w)) {
			return ( null);
		}

		w.writeEndTag("error");

		w.endCurrentTag();
		w.endTag("response");

		return ( w.getXml());
	}

	@JsonIgnore
	public void setCommandType(int type) {
		commandType = type;
	}

	public abstract void parseRequest(XmlParser parser) throws
			XmlProtocolException;

	protected abstract boolean writeRequestFields(XmlWriter w);

	/**
	 * Builds the same body as formatRequest under an event header, reusing writeRequestFields
	 * rather than writeResponseFields.
	 */
	public String formatEvent(String user, String port) {
		XmlWriter w = new XmlWriter();
		w.writeHeader("event", user, port, getCommandTypeString());
		w.startTagWithEmpty(getName(), extraParams, false);
		if (!writeRequestFields(w)) {
			return ( null);
		}
		w.endCurrentTag();
		w.endTag("event");

		return ( w.getXml());
	}

	public abstract void parseEvent(XmlParser parser) throws
			XmlProtocolException;

	protected abstract boolean writeResponseFields(XmlWriter w);

	/**
	 * Opens the command tag with startTagWithAttributes instead of startTagWithEmpty.
	 */
	public String formatResponse(String user, String port) {
		XmlWriter w = new XmlWriter();
		w.writeHeader("response", user, port, getCommandTypeString());
		w.startTagWithAttributes(getName(), extraParams);
		if (!writeResponseFields(w)) {
			return ( null);
		}
		w.endCurrentTag();
		w.endTag("response");

		return ( w.getXml());
	}

	protected boolean writeExtraFields(XmlWriter w) {
		return true;
	}

	@JsonIgnore
	public String getCommandTypeString() {
		return String.valueOf(commandType);
	}

	@JsonIgnore
	public int getCommandType() {
		return commandType;
	}

	// -200 marks a value that is not set
	protected int commandType = TYPE_XML_WRAPPED_STRING;
	private long index = -200;
	/**
	 * Entries are passed to the writer as the command tag's parameters in requests, events and
	 * responses.
	 */
	protected Map extraParams = new HashMap ();
}
