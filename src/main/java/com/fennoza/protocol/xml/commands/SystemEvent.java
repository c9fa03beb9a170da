/*
 * Models a device system event sent as an XML command. parseRequest records the sender and passes
 * the current node to parseElement, which fills id, time and type and gathers every other child
 * element into a map kept in insertion order. writeRequestFields writes all of these back out,
 * while the event and response path carries only the id. getDescription builds readable text from
 * the type and, for external triggers, from the gathered child elements. Jackson annotations
 * choose which getters are serialized and under what names.
 */
package com.fennoza.protocol.xml.commands;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.VortexTrigger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SystemEvent extends Command
{
	/**
	 * Id and time start at -200 to mark them as not parsed, and writeRequestFields writes them out
	 * even when no element set them.
	 */
	protected int eventId = -200;
	protected long eventTime = -200;
	protected SystemEventType eventType = SystemEventType.SE_UNKNOWN_EVENT;
	/**
	 * Child elements other than id, time and type, keyed by element name
	 */
	protected Map attributes = null;
	/**
	 * Sender comes from parser.getFrom() in parseRequest; it takes part in equals but is never
	 * written to XML.
	 */
	protected String source = null;
	
	/**
	 * Matches the wire label without regard to case, so "High_Voltage" gives SE_HIGH_VOLTAGE; null
	 * or text that matches no label gives SE_UNKNOWN_EVENT instead of throwing.
	 */
	public static SystemEventType parseEventType(String type)
	{
		if (type != null)
		{
			for (SystemEventType t : SystemEventType.values())
			{
				if (type.equalsIgnoreCase(t.toString()))
				{
					return t;
				}
			}
			return SystemEventType.SE_UNKNOWN_EVENT;
		}
		else 
			return SystemEventType.SE_UNKNOWN_EVENT;
	}
	
	/**
	 * Returns -1 when the attribute is absent or is not a decimal integer, so callers treat any
	 * negative result as not given. The attributes map may be null.
	 */
	private int parseIntAttribute(String key)
	{
		int tmp = -1;
		try
		{
			String line = getAttribute(key);
			if (line != null)
				tmp = Integer.parseInt(line);
		}
		catch (NumberFormatException x)
		{ tmp = -1; }
		return tmp;
	}
	
	@Override
	public String getName() {
		return "system_event";
	}

	@Override
	public void parseRequest(XmlParser parser) 
	{
		source = parser.getFrom();
		parseElement(parser.getCurrentNode());
	}
	
	@Override
	public boolean writeRequestFields(XmlWriter op) 
	{
		// Id, time and type are always written first, and extra attributes follow in the order
		// parseElement inserted them, since that map is a LinkedHashMap.
		op.writeInt("id", this.eventId);
		op.writeLong("time", this.eventTime);
		op.writeElement("type", getEventTypeName());
		if (attributes != null)
		{
			for (Object k : attributes.keySet())
			{
				String key = (String)k;
				String value = (String)attributes.get(key);
				// A null or empty key or value is skipped, so an element parsed with empty text is
				// dropped when the event is written again.
				if (key != null && key.length() > 0 && 
					value != null && value.length() > 0)
					op.writeElement(key, value);
			}
		}
		return true;
	}
	
	@JsonIgnore
	public int getEventId()
	{
		return eventId;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException
	{
		// Only the id is read back from a reply; time, type and attributes keep their earlier
		// values.
		NodeList list = parser.getChildNodes(parser.getReplyNode());
		
		for (int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			if (n.getNodeName().equals("id"))
			{
				this.eventId = parseInt(parser.getText(n));
			}
		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter op)
	{
		op.writeInt("id", eventId);
		return true;
	}
	
	@JsonProperty("time")
	public long getEventTime()
	{
		return this.eventTime;
	}
	
	@JsonIgnore
	public SystemEventType getEventType()
	{
		return this.eventType;
	}
	
	/**
	 * A repeated id, time or type element overwrites the earlier one; a repeated attribute name
	 * keeps its first position in the map but takes the last value.
	 */
	public void parseElement(Node element)
	{
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node child = nodes.item(i);

			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;

			String key = child.getNodeName();
			if (key.equals("id"))
				this.eventId = getNodeInt(child);
			else if (key.equals("time"))
				this.eventTime = getNodeLong(child);
			else if (key.equals("type"))
				this.eventType = parseEventType(getNodeText(child));
			else {
				// The map is created on first use, so an event with only id, time and type keeps
				// attributes null, which equals and getAttribute handle as a separate case.
				if (attributes == null)
					attributes = new LinkedHashMap();
				attributes.put(key, getNodeText(child));
			}
		}
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		if (!(o instanceof SystemEvent))
			return false;
		SystemEvent e = (SystemEvent)o;
		
		// Source is compared with Objects.equals, so two null sources count as equal.
		if (eventId != e.eventId ||
				eventTime != e.eventTime ||
				eventType != e.eventType ||
				!Objects.equals(source, e.source))
			return false;
		
		// A null map and a non-null map are unequal even when the non-null one is empty; after
		// that, keys are compared pairwise in iteration order, so the same entries inserted in a
		// different order count as unequal.
		if (this.attributes == null && e.attributes == null)
			return true;
		if (this.attributes == null || e.attributes == null)
			return false;
		if (this.attributes.size() != e.attributes.size())
			return false;
		Iterator k1 = this.attributes.keySet().iterator();
		Iterator k2 = e.attributes.keySet().iterator();
		while (k1.hasNext())
		{
			String key = (String)k1.next();
			String cmp = (String)k2.next();
			
			if (!Objects.equals(key, cmp))
				return false;
			if (!Objects.equals(attributes.get(key), e.attributes.get(key)))
				return false;
		}
		return true;
	}

	@JsonProperty("type")
	public String getEventTypeName()
	{
		return this.eventType.toString();
	}
	
	@JsonProperty("source")
	public String getSource()
	{
		return this.source;
	}
	
	/**
	 * Returns null both when no map exists and when the name was never parsed.
	 */
	public String getAttribute(String name)
	{
		return(attributes == null) ? null : (String)attributes.get(name);
	}
	
	@JsonIgnore
	public String getDescription()
	{
		String eventDesc = null;

		// Any type without its own case, such as the power-up types, is described as "unknown".
		switch (this.getEventType())
		{
		case SE_HIGH_VOLTAGE:
			eventDesc = "High Voltage Alarm";
			break;

		case SE_LOW_VOLTAGE:
			eventDesc = "Low Voltage Alarm";
			break;

		case SE_HIGH_TEMP:
			eventDesc = "High Temperature Alarm";
			break;

		case SE_LOW_TEMP:
			eventDesc = "Low Temperature Alarm";
			break;
			
		case SE_CAMERA_DISCONNECTED:
			eventDesc = "Camera Disconnected Alarm";
			break;
			
		case SE_LOW_BATTERY:
			eventDesc = "Low Battery Charge Alarm";
			break;

		case SE_ALARM_EVENT:
			eventDesc = "Alarm Notification";
			break;
			
		case SE_EXTERNAL_TRIGGER:
			// The do/while(false) lets each branch leave with break and reach the switch's own
			// break without falling into default.
			do
			{
				// An alarm_id wins over any source; alarm_id "3" gives "Alarm Trigger 3", while a
				// missing or non-numeric value falls through to the source checks.
				int id = parseIntAttribute("alarm_id");
				if (id >= 0)
				{
					eventDesc = "Alarm Trigger " + id;
					break;
				}

				/**
				 * If there's no alarm ID, look and see what type of sensor
				 */
				String src = getAttribute("source");
				// A trigger without a known source is described as a high voltage alarm
				if (src == null)
				{
					eventDesc = "High Voltage Alarm";
					break;
				}

				// The attributes map is known to be non-null here, because getAttribute returned a
				// value.
				if (src.equals("vortex"))
				{
					VortexTrigger vt = null;
					String vortexTrigger = null;

					String vortex = (String)attributes.get("alarm");
					String battery = (String)attributes.get("battery");
					// The trigger lookup runs only when an alarm value exists; battery may be null
					// and is passed on as it is.
					if (vortex != null)
						vt = VortexTrigger.findTrigger(VortexTrigger.defaultTriggers(),
								vortex, 
								battery);
					if (vt != null)
						vortexTrigger = vt.getLabel();

					String sensor = "";
					// Address "5" appends " on sensor 5"; a missing, negative or non-numeric
					// address appends nothing.
					int sensorId = parseIntAttribute("address");
					if (sensorId >= 0)
						sensor = " on sensor " + sensorId;

					// A named trigger label comes first, then a battery alarm, then generic text.
					if (vortexTrigger != null)
						eventDesc = "Vortex '" + vortexTrigger + "'" + sensor;
					else if (battery != null)
						eventDesc = "Vortex battery alarm" + sensor;
					else
						eventDesc = "Any vortex trigger" + sensor;
				}
				else if (src.equals("instar"))
				{
					// This local variable hides the source field.
					String source = "";
					if (attributes.containsKey("sourceid"))
						source = " on source " + (String)attributes.get("sourceid");
					// With sourceid "2" and inputid "1" the suffix is " on source 2 and input 1";
					// inputid alone gives " on input 1".
					if (attributes.containsKey("inputid"))
						if (source.length() == 0)
							source = " on input " + (String)attributes.get("inputid");
						else
							source += " and input " + (String)attributes.get("inputid");
					if (attributes.containsKey("instar_event_type"))
						eventDesc = "InStar '" + (String)attributes.get("instar_event_type") + "'" + source;
					else
						eventDesc = "Any InStar" + source;
				}
				else if (src.equals("zimiti"))
				{
					StringBuffer desc = new StringBuffer();
					String zimitiDesc = "Any RDC Node";
					if (attributes.containsKey("node_id"))
						zimitiDesc = "RDC Node ID '" + (String)attributes.get("node_id") + "'";
					
					// Reset to null so that a missing event_type leaves only the node text.
					eventDesc = null;
					if (attributes.containsKey("event_type"))
					{
						String type = (String)attributes.get("event_type");
						eventDesc = "";
						
						// A code not in this list leaves eventDesc empty, which yields "... and
						// type ''".
						if (type.equals("2"))
							eventDesc = "Person";
						else if (type.equals("3"))
							eventDesc = "Large Disturbance";
						else if (type.equals("4"))
							eventDesc = "Vehicle";
						else if (type.equals("6"))
							eventDesc = "Digging";
						else if (type.equals("7"))
						{
							// Loss of node replaces any node id with "Any RDC Node": node_id "9",
							// event_type "7" and data1 "x" give "Any RDC Node and type 'Loss of
							// Node x'".
							eventDesc = "Loss of Node";
							if (attributes.containsKey("data1"))
								eventDesc += " " + (String)attributes.get("data1");
							zimitiDesc = "Any RDC Node";
						}
						else if (type.equals("A"))
							eventDesc = "Low Battery";
						else if (type.equals("C"))
							eventDesc = "Ext Input 1 Trigger";
						else if (type.equals("E"))
							eventDesc = "Ext Input 2 Trigger";
						else if (type.equals("D"))
							eventDesc = "Ext Input 1 None";
						else if (type.equals("F"))
							eventDesc = "Ext Input 2 None";
						else if (type.equals("0"))
							eventDesc = "End of Detection";
					}
					
					// node_id "12" with event_type "4" gives "RDC Node ID '12' and type
					// 'Vehicle'".
					desc.append(zimitiDesc);
					if (eventDesc != null)
						desc.append(" and type '" + eventDesc + "'");
					eventDesc = desc.toString();
				}
				else
					eventDesc = "High Voltage Alarm";
			} while (false);
			break;

		default:
			eventDesc = "unknown";
			break;
		}
		return eventDesc;
	}
}
