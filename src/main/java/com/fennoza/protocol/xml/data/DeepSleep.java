/*
 * Holds three numeric values, time, poll and deep sleep check-in time, and moves them to and from
 * XML child elements named time, poll and deep_sleep_checkin_time. The no-argument constructor and
 * reset set every field to -200. parseXml calls reset before reading, so any element missing from
 * the parsed node leaves its field at -200 rather than at a value from an earlier parse.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeepSleep implements Data {
	private long time;
	private int poll;
	private long deepSleepCheckinTime;
	
	public DeepSleep() {
		time = -200;
		poll = -200;
		deepSleepCheckinTime = -200;
	}
	
	/**
	 * Copy constructor that reads through the getters; copy and clone both route here.
	 */
	public DeepSleep(DeepSleep obj) {
		time = obj.getTime();
		poll = obj.getPoll();
		deepSleepCheckinTime = obj.getDeepSleepCheckinTime();
	}
	
	public DeepSleep copy() {
		return new DeepSleep(this);
	}
	
	public void setTime(long time){
		this.time = time;
	}
	
	
	@Override
	public void writeXml(XmlWriter xml) {
		xml.writeLong("time", time);
		xml.writeInt("poll", poll);
		xml.writeLong("deep_sleep_checkin_time", deepSleepCheckinTime);
	}
	
	@Override
	public boolean parseXml(Node node) {
		Node child;
		String tagName;

		reset();
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			child = nodeList.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				tagName = child.getNodeName();
				// Tag names match ignoring case, so TIME and Time also fill time, and unknown
				// elements are skipped.
				if (tagName.equalsIgnoreCase("time"))
					time = Command.getNodeLong(child);
				else if (tagName.equalsIgnoreCase("poll"))
					poll = Command.getNodeInt(child);
				else if (tagName.equalsIgnoreCase("deep_sleep_checkin_time"))
					deepSleepCheckinTime = Command.getNodeLong(child);
			}
		}

		return true;
	}
	

	public void reset() {
		time = -200;
		poll = -200;
		deepSleepCheckinTime = -200;
	}
	
	public long getTime(){
		return time;
	}
	
	@Override
	public Object clone() {
		return copy();
	}

	public int getPoll() {
		return poll;
	}

	public long getDeepSleepCheckinTime() {
		return deepSleepCheckinTime;
	}
}
