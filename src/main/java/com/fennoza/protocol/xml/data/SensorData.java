/*
 * Describes one sensor: an id carried as an XML attribute, a position written as
 * latitude,longitude text in a location child, and an integer range. EncoderSensorData creates
 * these from sensor elements and keeps only those whose parse reports success.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SensorData implements Data, Serializable {
	public String id;
	public double latitude;
	public double longitude;
	public int range;

	public Data copy() {
		SensorData sd = new SensorData();
		sd.id = id;
		sd.latitude = latitude;
		sd.longitude = longitude;
		sd.range = range;
		return sd;
	}

	@Override
	public void writeXml(XmlWriter xml) {
		Map hm = new HashMap();
		hm.put("id", id);

		// US symbols force a dot as the decimal separator, so the comma separates the two
		// coordinates; at most six fraction digits are written.
		DecimalFormat df = new DecimalFormat("###.######", new DecimalFormatSymbols(Locale.US));

		xml.writeStartTag("sensor", hm, false);
		xml.writeElement("location", df.format(latitude) + "," + df.format(longitude));
		xml.writeInt("range", range);
		xml.writeEndTag("sensor");
	}

	@Override
	public boolean parseXml(Node node) {
		String[] location;
		NamedNodeMap attributes;
		Node child, idNode;
		boolean succ = false;
		NodeList children;
		String tagName;

		attributes = node.getAttributes();
		idNode = attributes.getNamedItem("id");
		if (idNode != null)
			this.id = idNode.getNodeValue();

		children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				tagName = child.getNodeName();

				if (tagName.equalsIgnoreCase("location")) {
					// Text such as 60.5,24.25 splits into latitude 60.5 and longitude 24.25.
					location = Command.getNodeText(child).split(",");
					latitude = Double.parseDouble(location[0]);
					longitude = Double.parseDouble(location[1]);
				} else if (tagName.equalsIgnoreCase("range"))
					range = Command.getNodeInt(child);

			}
		}

		// Success depends only on a non-empty id attribute; location and range are optional.
		if (id != null && id.length() > 0)
			succ = true;

		return succ;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (o instanceof SensorData) {
			SensorData other = (SensorData) o;
			// All four fields must match, and the doubles are compared with ==.
			if (id.equals(other.id) && (latitude == other.latitude) && (longitude == other.longitude) && (range == other.range))
				equal = true;
		}
		return equal;
	}

	@Override
	public String toString() {
		return "SensorData: " + id;
	}
}
