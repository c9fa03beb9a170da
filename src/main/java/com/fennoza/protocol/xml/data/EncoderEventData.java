/*
 * Carries one timestamped status event: a key plus a map of further named values. writeXml writes
 * a status element whose time attribute is a UTC date string and whose children are key followed
 * by one element per map entry. parseXml reverses this and treats every child other than key as a
 * parameter.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderEventData implements Data {
	/**
	 * The pattern is shared by writeXml and parseXml, both in UTC; it holds whole seconds only, so
	 * milliseconds are lost in a round trip.
	 */
	private static String dateFormat = "dd/MM/yyyy-HH:mm:ss";

	protected long time;
	protected Map params;
	protected String key;

	public EncoderEventData() {
		time = 0;
		params = null;
		key = null;
	}

	public EncoderEventData(long time, String key, Map params) {
		this.time = time;
		this.params = params;
		this.key = key;
	}

	/**
	 * The params map is shared, not duplicated, between this object and its copy.
	 */
	public EncoderEventData copy() {
		return new EncoderEventData(time, key, params);
	}

	@Override
	public void writeXml(XmlWriter xml) {
		Map hm = new HashMap();

		// A time of 0 or less leaves out the time attribute entirely.
		if (time > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			hm.put("time", sdf.format(new Date(time)));
		}

		xml.writeStartTag("status", hm, false);
		xml.writeElement("key", key);

		if (params != null) {
			// The loop's local key shadows the field; every key and value must be a String for the
			// casts to pass.
			for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				String value = (String) params.get(key);
				xml.writeElement(key, value);
			}
		}

		xml.writeEndTag("status");
	}

	@Override
	public boolean parseXml(Node node) {
		boolean success = false;

		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			Node timeNode = attributes.getNamedItem("time");
			if (timeNode != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				try {
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = sdf.parse(timeNode.getNodeValue());

					time = date.getTime();
				} catch (Exception ex) {
					return success;
				}
			}
		}

		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String tagName = child.getNodeName();
				if (tagName.equals("key"))
					key = Command.getNodeText(child);
				else {
					// The map is created lazily as a LinkedHashMap, so parsed parameters keep
					// document order and are added to any map already set.
					if (params == null)
						params = new LinkedHashMap();

					params.put(tagName, Command.getNodeText(child));
				}
			}
		}

		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public String toString() {
		return "EncoderEventData: t = " + time + ", params = " + params;
	}
}
