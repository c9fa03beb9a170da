/*
 * Carries a time-exchange command made of send_time, a curr_time in the response, and three lists
 * of numbered s, t and r timestamps. Parsing sorts child elements into the lists by the first
 * letter of their names; writing interleaves the lists as s0, t0, r0, s1 and so on, so lists of
 * different lengths are still written in full. A non-numeric value stops parsing with
 * XmlProtocolException.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Time extends Command
{
	/**
	 * -200 marks a value as unset, and it is written as it stands if never parsed.
	 */
	private long sendTime = -200;
	private long currentTime = -200;
	
	/**
	 * The add methods create these lists on first use, so null means no entries were seen; parsing
	 * twice on one object appends to the existing entries.
	 */
	private List sTimes = null;
	private List tTimes = null;
	private List rTimes = null;

	private void writeTimes(XmlWriter op)
	{
		ListIterator sI = null;
		ListIterator tI = null;
		ListIterator rI = null;
		
		if (sTimes != null)
			sI = sTimes.listIterator();
		if (tTimes != null)
			tI = tTimes.listIterator();
		if (rTimes != null)
			rI = rTimes.listIterator();

		// The loop runs while any list still has entries, so with two s entries and one t entry
		// the output order is s0, t0, s1.
		while (	(sI != null && sI.hasNext()) ||
				(tI != null && tI.hasNext()) ||
				(rI != null && rI.hasNext()))
		{
			if (sI != null && sI.hasNext())
				op.writeLong("s" + sI.nextIndex(), ((Long)sI.next()).longValue());
			if (tI != null && tI.hasNext())
				op.writeLong("t" + tI.nextIndex(), ((Long)tI.next()).longValue());
			if (rI != null && rI.hasNext())
				op.writeLong("r" + rI.nextIndex(), ((Long)rI.next()).longValue());
		}
	}
	
	@Override
	public String getName() {
		return "time";
	}

	public void addSTime(long time)
	{
		if (sTimes == null)
			sTimes = new LinkedList();
		sTimes.add(Long.valueOf(time));
	}
	
	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException
	{
		Node n;

		NodeList list = parser.getChildNodes(parser.getCurrentNode());

		for (int i = 0; i < list.getLength(); i++)
		{
			n = list.item(i);
			String name = n.getNodeName();
			try
			{
				// send_time must be tested before the "s" prefix, or it would land in sTimes. Any
				// other name starting with s, t or r counts as a timestamp whatever follows, so
				// the digits in the name are ignored and the order of appearance sets the list
				// position.
				if (name.equals("send_time"))
				{
					sendTime = Long.parseLong(parser.getText(n));
				}
				else if (name.startsWith("s"))
				{
					addSTime(Long.parseLong(parser.getText(n)));
				}
				else if (name.startsWith("t"))
				{
					addTTime(Long.parseLong(parser.getText(n)));
				}
				else if (name.startsWith("r"))
				{
					addRTime(Long.parseLong(parser.getText(n)));
				}
			}
			catch (NumberFormatException x)
			{ throw new XmlProtocolException("Failed to parse send time: " + parser.getText(n)); }
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter op)
	{
		writeTimes(op);
		op.writeLong("send_time", sendTime);
		return true;
	}

	/**
	 * Returns the list itself, or null if no t entry was added.
	 */
	public List getTTimes()
	{
		return tTimes;
	}
	
	public void addTTime(long time)
	{
		if (tTimes == null)
			tTimes = new LinkedList();
		tTimes.add(Long.valueOf(time));
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException
	{
		Node n;

		NodeList list = parser.getChildNodes(parser.getReplyNode());

		for (int i = 0; i < list.getLength(); i++)
		{
			n = list.item(i);
			String name = n.getNodeName();
			try
			{
				if (name.equals("send_time"))
				{
					sendTime = Long.parseLong(parser.getText(n));
				}
				else if (name.equals("curr_time"))
				{
					currentTime = Long.parseLong(parser.getText(n));
				}
				else if (name.startsWith("s"))
				{
					addSTime(Long.parseLong(parser.getText(n)));
				}
				else if (name.startsWith("t"))
				{
					addTTime(Long.parseLong(parser.getText(n)));
				}
				else if (name.startsWith("r"))
				{
					addRTime(Long.parseLong(parser.getText(n)));
				}
			}
			catch (NumberFormatException x)
			{ throw new XmlProtocolException("Failed to parse send time: " + parser.getText(n)); }
		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter op)
	{
		writeTimes(op);
		op.writeLong("send_time", sendTime);
		op.writeLong("curr_time", currentTime);
		return true;
	}

	public void addRTime(long time)
	{
		if (rTimes == null)
			rTimes = new LinkedList();
		rTimes.add(Long.valueOf(time));
	}
}
