/*
 * Describes one encoder, with identity strings, connection and deep sleep values, optional sensor
 * data, and lists of streams and data channels, and converts it to and from XML. writeXml writes
 * the name, then the optional fields, the numeric fields and connected, and then lets each stream
 * and data channel write itself. parseXml walks the element children and builds StreamData,
 * EncoderSensorData and DataChannelData objects from matching tags. Parsing fills this object in
 * place and appends to the existing lists, so parsing twice into one instance repeats list
 * entries.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderData implements Data, Serializable, Comparable {
	public String name;
	public String domain;
	public String groups;
	public String version;
	public boolean connected;
	public String location;
	public String os;
	public EncoderSensorData sensorData;
	public LinkedList streams;
	public LinkedList dataChannels;
	public long lastConnectDisconnect;
	public String deepSleepMode;
	public long time;
	public long deepSleepCheckinTime;

	public EncoderData() {
		name = "";
		domain = "";
		groups = "";
		version = "";
		connected = true;
		location = null;
		os = null;
		sensorData = null;
		streams = new LinkedList();
		dataChannels = new LinkedList();
		lastConnectDisconnect = 0;
		this.deepSleepMode = "";
		this.time = 0;
		deepSleepCheckinTime = 0;
	}


	/**
	 * Case-sensitive String.compareTo on names, used by compareTo, while equals matches names
	 * ignoring case.
	 */
	public int compareByName(EncoderData sd) {
		return name.compareTo(sd.name);
	}

	public com.fennoza.protocol.xml.data.Data copy() {
		EncoderData encoderData;
		StreamData streamData;
		DataChannelData dataChannelData;

		// Strings and numbers are assigned directly and the sensorData object is shared, while
		// streams and dataChannels get new lists of element copies.
		encoderData = new EncoderData();
		encoderData.name = name;
		encoderData.domain = domain;
		encoderData.groups = groups;
		encoderData.version = version;
		encoderData.location = location;
		encoderData.os = os;
		encoderData.sensorData = sensorData;
		encoderData.connected = connected;
		encoderData.lastConnectDisconnect = lastConnectDisconnect;
		encoderData.deepSleepMode = deepSleepMode;
		encoderData.time = time;
		encoderData.deepSleepCheckinTime = deepSleepCheckinTime;

		encoderData.streams = new LinkedList();
		for (Iterator iter = streams.iterator(); iter.hasNext();) {
			streamData = (StreamData) ((StreamData) iter.next()).copy();
			encoderData.streams.add(streamData);
		}

		encoderData.dataChannels = new LinkedList();
		for (Iterator iter = dataChannels.iterator(); iter.hasNext();) {
			dataChannelData = (DataChannelData) ((DataChannelData) iter.next()).copy();
			encoderData.dataChannels.add(dataChannelData);
		}

		return (com.fennoza.protocol.xml.data.Data) encoderData;
	}

	@Override
	public void writeXml(XmlWriter xml) {
		StreamData sd;
		DataChannelData dChannelData;

		xml.writeEmptyElement("encoder");
		xml.writeElement("name", name);

		// These fields are written only when non-null and non-empty; location, below, is written
		// whenever it is non-null, even if empty.
		if ((domain != null) && (domain.length() > 0))
			xml.writeElement("domain", domain);

		if ((groups != null) && (groups.length() > 0))
			xml.writeElement("groups", groups);

		if ((version != null) && (version.length() > 0))
			xml.writeElement("version", version);

		if (location != null)
			xml.writeElement("location", location);

		if ((os != null) && (os.length() > 0))
			xml.writeElement("os", os);
		// The EncoderSensorData wrapper encloses the sensors element that
		// EncoderSensorData.writeXml writes, and parseXml looks for this wrapper name.
		if (sensorData != null) {
			xml.writeEmptyElement("EncoderSensorData");
			sensorData.writeXml(xml);
			xml.writeEndTag("EncoderSensorData");
		}

		xml.writeLong("last_connect_disconnect", lastConnectDisconnect);
		if ((deepSleepMode != null) && (deepSleepMode.length() > 0))
			xml.writeElement("deep_sleep_mode", deepSleepMode);
		
		xml.writeLong("time", time);
		xml.writeLong("deep_sleep_checkin_time", deepSleepCheckinTime);
		xml.writeBooleanElement("connected", connected);

		for (Iterator iter = streams.iterator(); iter.hasNext();) {
			sd = (StreamData) iter.next();
			sd.writeXml(xml);
		}

		for (Iterator iter = dataChannels.iterator(); iter.hasNext();) {
			dChannelData = (DataChannelData) iter.next();
			dChannelData.writeXml(xml);
		}

		xml.writeEndTag("encoder");
	}

	@Override
	public boolean parseXml(Node encoderNode) {
		NodeList nodes;
		Node node;
		String tagName;
		StreamData streamData;
		DataChannelData dataChannelData;
		EncoderSensorData sensorData;
		boolean success = false;

		if (encoderNode != null) {
			nodes = encoderNode.getChildNodes();
			for (int j = 0; (nodes != null) && (j < nodes.getLength()); j++) {
				node = nodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					tagName = node.getNodeName();
					// Tags match exactly except stream, which ignores case. The three long fields
					// go through new Long, so non-numeric text throws NumberFormatException out of
					// this method, and connected is true only for the text true in any case.
					if (tagName.equals("name"))
						name = Command.getNodeText(node);
					else if (tagName.equals("domain"))
						domain = Command.getNodeText(node);
					else if (tagName.equals("groups"))
						groups = Command.getNodeText(node);
					else if (tagName.equals("version"))
						version = Command.getNodeText(node);
					else if (tagName.equals("location"))
						location = Command.getNodeText(node);
					else if (tagName.equals("os"))
						os = Command.getNodeText(node);
					else if (tagName.equals("last_connect_disconnect"))
						lastConnectDisconnect = new Long(Command.getNodeText(node)).longValue();
					else if (tagName.equals("deep_sleep_mode"))
						deepSleepMode = Command.getNodeText(node);
					else if (tagName.equals("time"))
						time = new Long(Command.getNodeText(node)).longValue();
					else if (tagName.equals("deep_sleep_checkin_time"))
						deepSleepCheckinTime = new Long(Command.getNodeText(node)).longValue();
						
					else if (tagName.equals("connected"))
						connected = Command.getNodeText(node).equalsIgnoreCase("true");
					else if (tagName.equalsIgnoreCase("stream")) {
						// Each stream takes the name parsed so far; writeXml emits name first, but
						// a stream element placed before name gets the empty default.
						streamData = new StreamData();
						if (streamData.parseXml(node)) {
							streamData.encoderName = name;
							streams.add(streamData);
						}
					}
					else if (tagName.equals("EncoderSensorData")) {
						// The local variable shadows the field, which is replaced only when the
						// parse reports success.
						sensorData = new EncoderSensorData();
						if (sensorData.parseXml(node))
							this.sensorData = sensorData;
					}
					else if (tagName.equals("data")) {
						dataChannelData = new DataChannelData();
						if (dataChannelData.parseXml(node)) {
							// Each parsed data channel gets the encoder name in its value field
							// before it is appended.
							dataChannelData.value = name;
							dataChannels.add(dataChannelData);
						}
					}
				}
			}
			// Success rests on a non-empty name alone; a null node, or one without a name child,
			// returns false, though fields read from other children stay set.
			if (name.length() > 0)
				success = true;
		}

		return success;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public int compareTo(Object o) {
		EncoderData sd = (EncoderData) o;
		return compareByName(sd);
	}

	@Override
	public boolean equals(Object o) {
		EncoderData e = (EncoderData) o;

		// Lists compare element by element through their equals methods; version and sensorData
		// take no part in equality.
		return name.equalsIgnoreCase(e.name) && domain.equals(e.domain) && groups.equals(e.groups) && streams.equals(e.streams) && connected == e.connected && Objects.equals(location, e.location) && Objects.equals(os, e.os) && lastConnectDisconnect == e.lastConnectDisconnect
				&& deepSleepMode.equals(e.deepSleepMode) && time==e.time && deepSleepCheckinTime==e.deepSleepCheckinTime && dataChannels.equals(e.dataChannels);
	}

}
