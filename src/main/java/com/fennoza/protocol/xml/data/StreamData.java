/*
 * Describes one stream of an encoder, with its name, bandwidth range, profile, signal value and
 * three string options, and reads or writes it as a stream element. encoderName is not part of the
 * XML: EncoderData.parseXml fills it after each stream parses, and equals still compares it.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StreamData implements Data, Serializable {
	public String name;
	public String encoderName;
	public int bandwidthLow;
	public int bandwidthHigh;
	public String profile;
	public int signal;
	public String enc;
	public String viewArchive;
	public String allowRecord;

	public StreamData() {
		name = "";
		encoderName = "";
		bandwidthLow = 0;
		bandwidthHigh = 0;
		profile = null;
		// signal starts at -1, and writeXml writes it only when positive, so the default never
		// reaches the XML.
		signal = -1;
		enc = null;
		viewArchive = null;
		allowRecord = null;
	}

	/**
	 * Null-safe equality used by equals: two nulls match, and a single null does not.
	 */
	private boolean objectsEqual(Object a, Object b) {
		if ((a == null) && (b == null))
			return true;
		
		if ((a == null) || (b == null))
			return false;
		
		return a.equals(b);
	}

	public Data copy() {
		StreamData streamData = new StreamData();
		streamData.name = name;
		streamData.encoderName = encoderName;
		streamData.bandwidthLow = bandwidthLow;
		streamData.bandwidthHigh = bandwidthHigh;
		streamData.profile = profile;
		streamData.signal = signal;
		streamData.enc = enc;
		streamData.viewArchive = viewArchive;
		streamData.allowRecord = allowRecord;
		return streamData;
	}

	@Override
	public void writeXml(XmlWriter xml) {
		xml.writeEmptyElement("stream");
		xml.writeElement("name", name);

		// Bandwidth is written as one bw element with the high value first, and only when both
		// values are positive; for high 2000 and low 500 the text is 2000,500.
		if ((bandwidthLow > 0) && (bandwidthHigh > 0))
			xml.writeElement("bw", bandwidthHigh + "," + bandwidthLow);

		xml.writeElement("profile", profile);

		if (signal > 0)
			xml.writeInt("signal", signal);

		xml.writeElement("enc", enc);
		xml.writeElement("view_archive", viewArchive);
		xml.writeElement("allow_record", allowRecord);

		xml.writeEndTag("stream");
	}

	@Override
	public boolean parseXml(Node streamNode) {
		NodeList nodes;
		Node node;
		String tagName;
		String[] values;
		boolean success = false;

		// Only a null node gives false.
		if (streamNode != null) {
			nodes = streamNode.getChildNodes();
			for (int j = 0; (nodes != null) && (j < nodes.getLength()); j++) {
				node = nodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					tagName = node.getNodeName();
					if (tagName.equals("name"))
						name = Command.getNodeText(node);
					else if (tagName.equals("bw")) {
						// The split allows spaces after the comma, so 2000, 500 gives high 2000
						// and low 500; any other number of parts leaves both values unchanged.
						values = Command.getNodeText(node).split(",\\s*");
						if ((values != null) && (values.length == 2)) {
							bandwidthHigh = Command.parseInt(values[0]);
							bandwidthLow = Command.parseInt(values[1]);
						}
					} else if (tagName.equals("profile"))
						profile = Command.getNodeText(node);
					else if (tagName.equals("signal"))
						signal = Command.getNodeInt(node);
					else if (tagName.equals("enc"))
						enc = Command.getNodeText(node);
					else if (tagName.equals("view_archive"))
						viewArchive = Command.getNodeText(node);
					else if (tagName.equals("allow_record"))
						allowRecord = Command.getNodeText(node);
				}
			}

			// StreamName may be empty
			success = true;
		}

		return success;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if ((o != null) && (o instanceof StreamData)) {
			StreamData other = (StreamData) o;

			// Strings compare through objectsEqual, so null fields match each other; all nine
			// fields take part.
			if (objectsEqual(name, other.name) && objectsEqual(encoderName, other.encoderName) && (bandwidthLow == other.bandwidthLow) && (bandwidthHigh == other.bandwidthHigh) && objectsEqual(profile, other.profile)
					&& (signal == other.signal) && objectsEqual(enc, other.enc) && objectsEqual(viewArchive, other.viewArchive) && objectsEqual(allowRecord, other.allowRecord))
				equal = true;
		}

		return equal;
	}

}
