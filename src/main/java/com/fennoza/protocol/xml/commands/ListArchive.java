/*
 * Carries a list_archive command. A request names either minute timestamps (mins) or day ranges
 * (hours); when neither is set, it asks for days. parseEvent decodes the reply into availDays and
 * into the per-date maps availHours and availMins. writeResponseFields encodes those same
 * structures again, so each parse helper and its format helper are inverses. Each encoding is
 * compact text: one absolute value followed by relative offsets.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.TimeStamp;
import com.fennoza.utils.logging.Loggers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListArchive extends Command {
  /**
   * Day ranges read from the hours element. The list is created on the first valid token, and
   * later parses append to it rather than replace it.
   */
  private List hours;
  /**
   * Timestamps read from the mins element, built up the same way as hours.
   */
  private List mins;
  /**
   * Days decoded from avail_days. Unlike hours and mins, this list is replaced by a new list on
   * every parse.
   */
  private List availDays;
  /**
   * Hour lists keyed by the date of each avail_hours element. LinkedHashMap keeps the read order,
   * so writeResponseFields writes the dates back in that order.
   */
  private Map availHours;
  private Map availMins;

  public ListArchive()
  {
    hours     = null;
    mins      = null;
    availDays = null;
    availHours = null;
    availMins = null;
  }

  /**
   * Decodes one avail_mins element. The date attribute becomes the key, and the text is a delta
   * list that toCumulativeList turns back into absolute values; writeResponseFields reverses this
   * with toDeltaList. A missing or unparseable date only logs a warning and stores nothing.
   */
  private void parseAvailMins(XmlParser parser, Node archiveNode)
  throws XmlProtocolException
  {
    if (availMins == null) {
      availMins = new LinkedHashMap();
    }

    TimeStamp ts = null;
    Node dateAttr = archiveNode.getAttributes().getNamedItem("date");
    if ((dateAttr != null) && dateAttr.getNodeName().equals("date")) {
      ts = new TimeStamp(0,0,0,0,0,0,0,0,0,0,0);
      boolean result = ts.parseDate(dateAttr.getNodeValue());
      if (result == false)
        ts = null;
    }
    if (ts == null) {
      Loggers.getLogger().warning("Failed to parse archive date: "+((dateAttr != null) ? dateAttr.getNodeValue() : null));
    } else {
      String dayData = parser.getText(archiveNode);
      List dayList = SettingsUtil.parseIntegerList(dayData);

      //
      // the list is encoded as a set of deltas, so here we convert
      // back to the real list.
      //
      dayList = SettingsUtil.toCumulativeList(dayList);
      availMins.put(ts,dayList);
    }
  }

  /**
   * Splits on commas, with optional spaces after them, and keeps each token that parseDateRange
   * accepts. Rejected tokens are skipped silently, and if every token fails, hours stays as it
   * was, possibly null.
   */
  private void parseHours(String hourString)
  {
    String[] tmp = hourString.split(",\\s*");
    if ((tmp == null) || (tmp.length == 0))
      return;

    for (int i = 0; i < tmp.length; i++) {
      TimeStamp ts = new TimeStamp();
      boolean result = ts.parseDateRange(tmp[i]);
      if (result) {
        if (hours == null) {
          hours = new LinkedList();
        }
        hours.add(ts);
      }
    }
  }

  /**
   * Decodes one avail_hours element into a list of hour stamps stored under its date. The first
   * token must be an explicit hour range. Each later token is one of three kinds: a range
   * containing ':', which resets the running hour; a token containing 'n', which
   * SettingsUtil.parseIntegerList expands into several offsets; or a plain integer offset. Each
   * offset adds a whole-hour stamp. A range that fails to parse abandons the element, so nothing
   * is stored for that date.
   */
  private void parseAvailHours(XmlParser parser, Node archiveNode)
  throws XmlProtocolException
  {
    //<avail_hours date="2009/12/16">
	   //  0:,0,4,11:01-59,4n
    //</avail_hours>
    if (availHours == null) {
      availHours = new LinkedHashMap();
    }

    TimeStamp dateStamp = null;
    Node dateAttr = archiveNode.getAttributes().getNamedItem("date");
    if ((dateAttr != null) && dateAttr.getNodeName().equals("date")) {
      dateStamp = new TimeStamp(0,0,0,0,0,0,0,0,0,0,0);
      boolean result = dateStamp.parseDateRange(dateAttr.getNodeValue());
      if (result == false)
        dateStamp = null;
    }
    if (dateStamp == null) {
      Loggers.getLogger().warning("Failed to parse archive date: "+((dateAttr != null) ? dateAttr.getNodeValue() : null));
    } else {
      String data = parser.getText(archiveNode);
      List dayList = new LinkedList();

      String[] tmp = data.split(",\\s*");
      if ((tmp == null) || (tmp.length == 0))
        return;

      // Example, using the sample text above with a first hour of 0: token "0" adds a stamp for
      // hour 0 and "4" moves to hour 4. "11:01-59" is then parsed as its own range, and later
      // offsets count from its hour.
      TimeStamp firstHour = new TimeStamp();
      boolean result = firstHour.parseHourRange(tmp[0]);
      if (result == false)
        return;

      int hour = firstHour.hour;
      dayList.add(firstHour);
      for (int i = 1; i < tmp.length; i++) {
      	if (tmp[i].contains("n")) {
      	  List l = SettingsUtil.parseIntegerList(tmp[i]);
      	  if (l == null)
      	    continue;

          for (Iterator it = l.iterator(); it.hasNext(); ) {
            int offset = ((Integer)it.next()).intValue();
            hour = (int)(hour + offset);
            dayList.add(new TimeStamp(0,0,0,hour,0,0,0,0,0,0,59));
          }
        } else if (tmp[i].contains(":")) {
          TimeStamp ts = new TimeStamp();
          result = ts.parseHourRange(tmp[i]);
          if (result == false)
            return;

          hour = ts.hour;
          dayList.add(ts);
        } else {
          // A token with neither 'n' nor ':' must be a plain integer; otherwise Integer.parseInt
          // throws NumberFormatException out of the parse.
          int offset = Integer.parseInt(tmp[i]);
          hour = hour + offset;
          dayList.add(new TimeStamp(0,0,0,hour,0,0,0,0,0,0,59));
        }
      }

      availHours.put(dateStamp,dayList);
    }
  }

  /**
   * Encodes an hour list into avail_hours text and returns "" for a null or empty list. Whole-hour
   * stamps (minutes 0 to 59) after the first are written as offsets from the previous stamp's hour
   * and collected into one run. A partial-hour stamp first writes out that run, then itself as
   * "hour:start-end". Example: whole hours 0, 0, 4, then hour 11 minutes 1 to 59, gives "0:," then
   * the run [0,4] and a comma, then "11:1-59".
   */
  private String formatAvailHours(List hours)
  {
    if ((hours == null) || (hours.size() <= 0))
      return "";

    StringBuffer sb = new StringBuffer();
    List deltas = new LinkedList();

    TimeStamp lastHour = null;
    for (Iterator it = hours.iterator(); it.hasNext(); ) {
      TimeStamp ts = (TimeStamp)it.next();
      if ((ts.startMinute == 0) && (ts.endMinute == 59)) {
        if (lastHour == null) {
          sb.append(ts.hour);
          sb.append(":");
          if (it.hasNext())
            sb.append(",");
        } else {
          deltas.add(Integer.valueOf(ts.hour - lastHour.hour));
        }
      } else {
        if (deltas.size() > 0) {
          sb.append(SettingsUtil.formatIntegerList(deltas));
          sb.append(",");
          deltas.clear();
        }
        sb.append(ts.hour);
        sb.append(":");
        sb.append(ts.startMinute);
        sb.append("-");
        sb.append(ts.endMinute);
        if (it.hasNext())
          sb.append(",");
      }
      // lastHour moves on every stamp, including partial ones, so an offset after a partial range
      // counts from that range's hour. This matches how parseAvailHours resets its running hour.
      lastHour = ts;
    }

    if (deltas.size() > 0) {
      String tmp = SettingsUtil.formatIntegerList(deltas);
      // The last explicit entry adds no trailing comma, so a comma is inserted before the final
      // run unless the text already ends with one.
      if (sb.charAt(sb.length()-1) != ',')
        sb.append(",");
      sb.append(tmp);
    }

    return sb.toString();
  }

  /**
   * Encodes availDays the same way formatAvailHours encodes hours. Whole-day stamps (00:00 to
   * 23:59) after the first become day counts from the previous stamp via daysBetween. Any other
   * stamp is written as "year/month/day-startHour:startMinute-endHour:endMinute".
   */
  private String formatAvailDays(List days)
  {
    if ((days == null) || (days.size() <= 0))
      return "";

    StringBuffer sb = new StringBuffer();
    List deltas = new LinkedList();

    TimeStamp lastDay = null;
    for (Iterator it = days.iterator(); it.hasNext(); ) {
      TimeStamp ts = (TimeStamp)it.next();
      if ((ts.startHour == 0) && (ts.startMinute == 0) &&
          (ts.endHour == 23) && (ts.endMinute == 59)) {
        if (lastDay == null) {
          sb.append(ts.year);
          sb.append("/");
          sb.append(ts.month);
          sb.append("/");
          sb.append(ts.day);
          if (it.hasNext())
            sb.append(",");
        } else {
          int diffDays = ts.daysBetween(lastDay);
          // A zero difference means two whole-day stamps share a date. It is still written as a 0
          // offset, and both millisecond values are logged.
          if (diffDays == 0) {
            long t1 = ts.toDateMillis();
            long t2 = lastDay.toDateMillis();
            Loggers.getLogger().info("DiffInDays was 0, last = "+lastDay+", ts = "+ts+", t1 = "+t1+", t2 = "+t2);
          }
          deltas.add(Integer.valueOf(diffDays));
        }
      } else {
        if (deltas.size() > 0) {
          sb.append(SettingsUtil.formatIntegerList(deltas));
          sb.append(",");
          deltas.clear();
        }
        sb.append(ts.year);
        sb.append("/");
        sb.append(ts.month);
        sb.append("/");
        sb.append(ts.day);
        sb.append("-");
        sb.append(ts.startHour);
        sb.append(":");
        sb.append(ts.startMinute);
        sb.append("-");
        sb.append(ts.endHour);
        sb.append(":");
        sb.append(ts.endMinute);
        if (it.hasNext())
          sb.append(",");
      }
      lastDay = ts;
    }

    if (deltas.size() > 0) {
      String tmp = SettingsUtil.formatIntegerList(deltas);
      if (sb.charAt(sb.length()-1) != ',')
        sb.append(",");
      sb.append(tmp);
    }

    return sb.toString();
  }

  private void parseMins(String minString)
  {
    String[] tmp = minString.split(",\\s*");
    if ((tmp == null) || (tmp.length == 0))
      return;

    for (int i = 0; i < tmp.length; i++) {
      TimeStamp ts = new TimeStamp();
      boolean result = ts.parseDate(tmp[i]);
      if (result) {
        if (mins == null) {
          mins = new LinkedList();
        }
        mins.add(ts);
      }
    }
  }

  /**
   * Decodes avail_days text. The first token is an explicit date range. Later tokens are either
   * ranges containing '/', which reset the running date, or day offsets, each adding a whole-day
   * stamp. Because the list is created before parsing starts, a bad first token leaves an empty
   * non-null list, and a bad later range stops parsing but keeps the days already added.
   */
  private void parseAvailDays(String dayString)
  {
    availDays = new LinkedList();

    String[] tmp = dayString.split(",\\s*");
    if ((tmp == null) || (tmp.length == 0))
      return;

    TimeStamp firstDay = new TimeStamp();
    boolean result = firstDay.parseDateRange(tmp[0]);
    if (result == false)
      return;

    // The running date is held in milliseconds, and each day offset adds 86400000 ms; an offset of
    // 2 adds 172800000. The long literal keeps the product in long arithmetic.
    long date = firstDay.toDateMillis();
    availDays.add(firstDay);
    for (int i = 1; i < tmp.length; i++) {
    	if (tmp[i].contains("n")) {
    	  List l = SettingsUtil.parseIntegerList(tmp[i]);
    	  if (l == null)
    	    continue;

        for (Iterator it = l.iterator(); it.hasNext(); ) {
          int offset = ((Integer)it.next()).intValue();
          date += offset*86400000L;
          TimeStamp ts = new TimeStamp(date);
          ts.startMinute = 0;
          ts.startHour = 0;
          ts.endHour = 23;
          ts.endMinute = 59;
          availDays.add(ts);
        }
      } else if (tmp[i].contains("/")) {
        TimeStamp ts = new TimeStamp();
        result = ts.parseDateRange(tmp[i]);
        if (result == false)
          return;

        date = ts.toDateMillis();
        availDays.add(ts);
      } else {
        int offset = Integer.parseInt(tmp[i]);
        date += (long)offset*86400000L;
        TimeStamp ts = new TimeStamp(date);
        ts.startMinute = 0;
        ts.startHour = 0;
        ts.endHour = 23;
        ts.endMinute = 59;
        availDays.add(ts);
      }
    }
  }

  @Override
  public String getName()
  {
    return ("list_archive");
  }

  /**
   * Only mins and hours carry data in a request; days has nothing to read.
   */
  @Override
  public void parseRequest(XmlParser parser)
  throws XmlProtocolException
  {
    NodeList fields = parser.getChildNodes(parser.getCurrentNode());
    for (int i = 0; (fields != null) && (i < fields.getLength()); i++) {
      Node field = fields.item(i);
      String nodeName = field.getNodeName();
      if (nodeName.equals("mins")) {
        parseMins(parser.getText(field));
      } else if (nodeName.equals("hours")) {
        parseHours(parser.getText(field));
      } else if (nodeName.equals("days")) {
        // nothing to parse for days
      }
    }
  }

  public void setHours(List hourList)
  {
    hours = hourList;
  }

  /**
   * Writes at most one element, in order of precedence: mins first, then hours, otherwise
   * days=true. Always returns true.
   */
  @Override
  protected boolean writeRequestFields(XmlWriter writer)
  {
    if (mins != null) {
      StringBuffer sb = new StringBuffer();
      for (Iterator it = mins.iterator(); it.hasNext(); ) {
      	TimeStamp day = (TimeStamp)it.next();
        sb.append(day.formatDateHour());
        if (it.hasNext())
          sb.append(",");
      }
      writer.writeElement("mins",sb.toString());
      return true;
    } else if (hours != null) {
      StringBuffer sb = new StringBuffer();
      for (Iterator it = hours.iterator(); it.hasNext(); ) {
        TimeStamp day = (TimeStamp)it.next();
        sb.append(day.formatDate());
        if (it.hasNext())
          sb.append(",");
      }
      writer.writeElement("hours",sb.toString());
      return true;
    }
    writer.writeBooleanElement("days",true);
    return true;
  }

  public List getAvailDays()
  {
    return (availDays);
  }

  /**
   * Reads from the reply node; mins and hours append to any lists already held.
   */
  @Override
  public void parseEvent(XmlParser parser)
  throws XmlProtocolException
  {
    NodeList fields = parser.getChildNodes(parser.getReplyNode());
    for (int i = 0; (fields != null) && (i < fields.getLength()); i++) {
      Node field = fields.item(i);
      String nodeName = field.getNodeName();
      if (nodeName.equals("mins")) {
        parseMins(parser.getText(field));
      } else if (nodeName.equals("hours")) {
        parseHours(parser.getText(field));
      } else if (nodeName.equals("avail_days")) {
        parseAvailDays(parser.getText(field));
      } else if (nodeName.equals("avail_hours")) {
        parseAvailHours(parser,field);
      } else if (nodeName.equals("avail_mins")) {
        parseAvailMins(parser,field);
      }
    }
  }

  /**
   * Writes avail_days first. When availHours is present, it writes the hours list and then one
   * avail_hours element per date; mins and avail_mins follow the same pattern. Always returns
   * true.
   */
  @Override
  protected boolean writeResponseFields(XmlWriter writer)
  {
    if (availDays != null) {
      writer.writeElement("avail_days",formatAvailDays(availDays));
    }
    if (availHours != null) {
      if (hours != null) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = hours.iterator(); it.hasNext(); ) {
          TimeStamp dateStamp = (TimeStamp)it.next();
          sb.append(dateStamp.formatDate());
          if (it.hasNext())
            sb.append(",");
        }
        writer.writeElement("hours",sb.toString());
      }

      Set h = availHours.keySet();
      for (Iterator it = h.iterator(); it.hasNext(); ) {
        TimeStamp dateStamp = (TimeStamp)it.next();
        String hourString = formatAvailHours((List)availHours.get(dateStamp));

        //<avail_hours date="2009/12/16">
        //  0:,0,4,11:01-59,4n
        //</avail_hours>
        Map attributes = new HashMap();
        attributes.put("date",dateStamp.formatDate());
        writer.writeElementWithAttributes("avail_hours",hourString,attributes);
      }
    }

    if (availMins != null) {
      if (mins != null) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = mins.iterator(); it.hasNext(); ) {
          TimeStamp day = (TimeStamp)it.next();
          sb.append(day.formatDateHour());
          if (it.hasNext())
            sb.append(",");
        }
        writer.writeElement("mins",sb.toString());
      }

      Set h = availMins.keySet();
      for (Iterator it = h.iterator(); it.hasNext(); ) {
        TimeStamp dateStamp = (TimeStamp)it.next();

        //
        // the list is encoded as a set of deltas, so here we convert
        // to deltas and then encode.
        //
        List dayList = SettingsUtil.toDeltaList((List)availMins.get(dateStamp));
        String dayListStr = SettingsUtil.formatIntegerList(dayList);

        Map attributes = new HashMap();
        // The date here uses formatDateHour, whereas avail_hours dates use formatDate.
        attributes.put("date",dateStamp.formatDateHour());
        writer.writeElementWithAttributes("avail_mins",dayListStr,attributes);
      }

      return true;
    }
    return true;
  }

  public void setMins(List dayList)
  {
    mins = dayList;
  }

  public Map getAvailHours()
  {
    return (availHours);
  }

  public Map getAvailMins()
  {
    return (availMins);
  }
}
