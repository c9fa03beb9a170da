/*
 * Wraps a received system event with the local time it arrived and an acknowledged flag, and reads
 * name, severity, event time and node id from the event. The event's "source" attribute picks the
 * sensor type and its "event_type" attribute the detailed Zimiti type. Equality and hashing use
 * the arrival timestamp together with these derived values.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.commands.SystemEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmEvent {
  private long timestamp = 0;
  private SystemEvent event = null;
  private boolean acknowledged = false;

  /**
   * Constructor
   * 
   * @param timestamp Timestamp.
   * @param event Event.
   */
  public AlarmEvent(final long timestamp, final SystemEvent event) {
    this.event = event;
    this.timestamp = timestamp;
  }

  /**
   * A new SimpleDateFormat is built on each call because instances are not thread-safe; it gives
   * day-month-year and 24-hour time in the default time zone.
   */
  private String formatTime(final long time) {
    return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(time));
  }

  /**
   * Get the alarm-event name.
   * @return Name.
   */
  public String getName() {
    return event.getSource();
  }

  public void setAcknowledged(boolean ack) {
    acknowledged = ack;
  }

  public long getEventTime() {
    return event.getEventTime();
  }

  /**
   * Get the alarm timestamp.
   * 
   * @return long.
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Severity is the event id; there is no separate severity field.
   */
  public int getSeverity() {
    return event.getEventId();
  }

  /**
   * Get the sensor type.
   * 
   * @return AlarmType.
   */
  public AlarmType getSensorType() {
    // Matching ignores case, so "VORTEX" and "Vortex" both give the Vortex type; a missing or
    // unknown source falls through to ALARM_GENERIC.
    String s = event.getAttribute("source");
    return "vortex".equalsIgnoreCase(s) ? AlarmType.ALARM_VORTEX_SENSOR : 
      "instar".equalsIgnoreCase(s) ? AlarmType.ALARM_INSTAR_SENSOR : 
        "zimiti".equalsIgnoreCase(s) ? AlarmType.ALARM_ZIMITI_SENSOR : 
          AlarmType.ALARM_GENERIC;
  }

  /**
   * @param o Object.
   * @return boolean.
   */
  @Override
  public boolean equals(final Object o) {
    boolean result = false;

    if (o != null) {
      if (o == this) {
        result = true;
      }
      else 
      if (o.getClass() == this.getClass()) {
        final AlarmEvent ae = (AlarmEvent)o;
        // Equal only if name, arrival timestamp, sensor type and severity all match; the
        // acknowledged flag plays no part.
        result = 0 == ae.getName().compareTo(this.getName()) &&
        ae.getTimestamp() == this.getTimestamp() &&
        ae.getSensorType() == this.getSensorType() &&
        ae.getSeverity() == this.getSeverity();
      }
    }

    return result;
  }

  public String getNodeId() {
    return event.getAttribute("node_id");
  }

  public AlarmType2 getZimitiEventType() {
    // Codes must match exactly, so lowercase "a", an unlisted code or a missing attribute all give
    // null.
    String s = event.getAttribute("event_type");
    if (null != s) {
      if (0 == s.compareTo("2")) return AlarmType2.ZIMITI_PERSON;
      else
        if (0 == s.compareTo("3")) return AlarmType2.ZIMITI_LARGE_DISTURBANCE;
        else
          if (0 == s.compareTo("4")) return AlarmType2.ZIMITI_VEHICLE;
          else
            if (0 == s.compareTo("6")) return AlarmType2.ZIMITI_DIGGING;
            else
              if (0 == s.compareTo("7")) return AlarmType2.ZIMITI_NODE_LOST;
              else
                if (0 == s.compareTo("A")) return AlarmType2.ZIMITI_LOW_BATTERY;
                else
                  if (0 == s.compareTo("C")) return AlarmType2.ZIMITI_EXT_INPUT_1_TRIGGER;
                  else
                    if (0 == s.compareTo("D")) return AlarmType2.ZIMITI_EXT_INPUT_1_NONE;
                    else
                      if (0 == s.compareTo("E")) return AlarmType2.ZIMITI_EXT_INPUT_2_TRIGGER;
                      else
                        if (0 == s.compareTo("F")) return AlarmType2.ZIMITI_EXT_INPUT_2_NONE;
    }
    return null;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }

  /**
   * @return int.
   */
  @Override
  public int hashCode() {
    int result = 17;
    // The sum is narrowed to int, keeping only its low 32 bits; since only timestamp and severity
    // feed the hash, events equal under equals hash alike.
    result = (int)(31 * result + timestamp);
    result = 31 * result + getSeverity();
    result = 31 * result + getSeverity();
    return result;
  }

  /**
   * @return String.
   */
  @Override
  public String toString() {
    // Uses the event's own time, not the local arrival timestamp, then name and description on
    // separate lines.
    return formatTime(this.getEventTime()) + "\n" + getName() + "\n" + event.getDescription();
  }

}
