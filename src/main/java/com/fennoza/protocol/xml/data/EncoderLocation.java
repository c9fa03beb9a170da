/*
 * Holds a latitude and longitude pair and writes it as a single location element whose text is
 * latitude,longitude. parseXml looks for that element among the given node's children and splits
 * it back.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderLocation implements Data {
	private double latitude;
	private double longitude;
	private long timeStamp;

	public EncoderLocation() {
		latitude = 0;
		longitude = 0;
		
		timeStamp = 0;
	}

	public Data copy() {
		EncoderLocation el = new EncoderLocation();
		el.latitude = latitude;
		el.longitude = longitude;
		return el;
	}

	@Override
	public void writeXml(XmlWriter xml) {
		// US symbols keep the decimal separator a dot, so the comma stays the only separator. Up
		// to six fraction digits are kept, so 1.23456789 is written as 1.234568.
		DecimalFormat df = new DecimalFormat("###.######", new DecimalFormatSymbols(Locale.US));
		xml.writeElement("location", df.format(latitude) + "," + df.format(longitude));
	}

	@Override
	public boolean parseXml(Node node) {
		String[] location;
		NodeList children;
		Node child;
		String tagName;
		boolean success = false;

		children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {

			child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				tagName = child.getNodeName();
				if (tagName.equalsIgnoreCase("location")) {
					location = Command.getNodeText(child).split(",");
					// Text that does not split into exactly two parts is ignored and leaves the
					// old values, while a non-numeric part returns false.
					if ((location != null) && (location.length == 2)) {
						try {
							latitude = Double.parseDouble(location[0]);
							longitude = Double.parseDouble(location[1]);
						} catch (NumberFormatException ex) {
							return success;
						}
					}
				}
			}
		}

		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
