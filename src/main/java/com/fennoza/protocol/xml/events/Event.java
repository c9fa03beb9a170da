package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.Reply;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for protocol events.
 * 
 */
public abstract class Event implements Reply {
	/**
	 * Stays 200 until setSequenceNumber is called.
	 */
	protected int sequenceNumber = 200;
	protected Map attributes = new HashMap();

	/**
	 * Get the name associated with this event.
	 * 
	 * @return The name as a String.
	 */
	public abstract String eventName();

	/**
	 * Generate XML document containing this event.
	 * 
	 * @param deviceId
	 *            Device identifier.
	 * @param userId
	 *            User identifier.
	 * @return The resulting XML text, or null if the event body could not be written.
	 */
	public String toXml(final String deviceId, final String userId) {
		final XmlWriter xml = new XmlWriter();
		xml.writeHeader("event", deviceId, userId, getSequenceNumber());
		// The attributes map is written on the event's start tag, which is how ConfigChanged sends
		// sequence_number back.
		xml.startTagWithEmpty(eventName(), attributes, false);
		// When the body cannot be written the partly built XML is dropped and null is returned.
		if (!writeXml(xml)) {
			return null;
		}
		xml.endCurrentTag();
		xml.endTag("event");
		return xml.getXml();
	}

	/**
	 * Parses the XML received by the client.
	 * 
	 * @param xml
	 *            - XmlParser with the response data.
	 */
	public abstract void parseXml(XmlParser xml)
			throws XmlProtocolException;

	/**
	 * Returns -200 for null or non-numeric text, since Integer.parseInt throws
	 * NumberFormatException in both cases.
	 */
	protected int parseInt(final String val) {
		int num = -200;
		try {
			num = Integer.parseInt(val);
		} catch (final NumberFormatException nfe) {
		}
		return num;
	}

	protected abstract boolean writeXml(XmlWriter xml);

	public String getSequenceNumber() {
		return String.valueOf(sequenceNumber);
	}

	public void setSequenceNumber(final int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Same -200 rule as parseInt, for base-10 long values.
	 */
	protected long parseLong(final String val) {
		long num = -200;
		try {
			num = Long.parseLong(val, 10);
		} catch (final NumberFormatException nfe) {
		}
		return num;
	}
}
