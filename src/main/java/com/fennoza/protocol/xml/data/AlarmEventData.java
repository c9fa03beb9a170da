package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;

/**
 * Class implementing the definition of a single alarm event.
 * 
 */
public class AlarmEventData implements Data {
	/**
	 * Event id
	 */
	public int eventId = -200;
	/**
	 * Event level
	 */
	public int eventLevel = -200;
	/**
	 * Event name
	 */
	public String eventName = null;

	/**
	 * Constructor.
	 */
	public AlarmEventData() {
	}

	/**
	 * Creates a copy of this object.
	 */
	public AlarmEventData copy() {
		// This copies field by field, so unset -200 values carry over. The String is shared, which
		// is harmless since String is immutable.
		AlarmEventData rc = new AlarmEventData();
		rc.eventId = this.eventId;
		rc.eventLevel = this.eventLevel;
		rc.eventName = this.eventName;
		return rc;
	}

	/**
	 * Alarm events are not written out as xml; this does nothing.
	 */
	@Override
	public void writeXml(XmlWriter writer) {
	}

	/**
	 * Alarm events are not parsed from xml; this always returns false.
	 */
	@Override
	public boolean parseXml(Node node) {
		boolean rc = false;
		return rc;
	}

	/**
	 * Creates a clone.
	 */
	@Override
	public Object clone() {
		// This delegates to copy, not super.clone.
		return this.copy();
	}

}
