/*
 * Process-wide singleton that turns received system events into timestamped alarms. It keeps a
 * capped newest-first history and an arrival-order list of open alarms, and notifies registered
 * listeners when one is added or dismissed. Every list change happens under the instance lock;
 * addEvent notifies listeners from a copy after releasing the lock, while dismissAlarm notifies
 * them while still holding it.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.commands.SystemEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AlarmManager {
  /**
   * Caps recentAlarms only; the open alarms list has no limit.
   */
  private static int MAX_ALARMS = 50;
  private static AlarmManager instance = null;
  private List listeners = null;
  private List recentAlarms = null;
  private List alarms = null;

  /**
   * Constructor.
   */
  private AlarmManager() {
    this.listeners = new ArrayList();
    this.recentAlarms = new ArrayList();
    this.alarms = new LinkedList();
  }

  /**
   * Singleton.
   * 
   * @return AlarmManager.
   */
  public static synchronized AlarmManager getInstance() {
    if (null == AlarmManager.instance) {
      AlarmManager.instance = new AlarmManager();
    }
    return AlarmManager.instance;
  }

  private AlarmEvent createAlarm(final SystemEvent event) {
    final long ts = System.currentTimeMillis();
    final AlarmEvent al = new AlarmEvent(ts, event);
    return al;
  }

  /**
   * Add received alarm.
   */
  public void addEvent(final SystemEvent event) {
    final AlarmEvent ae = createAlarm(event);
    final List snapshot;
    synchronized (this) {
      // Copied under the lock so listeners can be called after it is released without being
      // disturbed by concurrent add or remove calls.
      snapshot = new ArrayList(listeners);
      // Add it to the list of recent alarms.
      if (recentAlarms.size() == MAX_ALARMS) {
        recentAlarms.remove(MAX_ALARMS - 1);
      }
      // Add at the start to reverse the order.
      recentAlarms.add(0, ae);
      // Add at the end to keep the arrival order.
      alarms.add(ae);
    }
    if (null != ae) {
      for (final Iterator iterator = snapshot.iterator(); iterator.hasNext();) {
        final AlarmListener al = (AlarmListener)iterator.next();
        if (null != al) {
          al.onAlarmAdded(ae);
        }
      }
    }
  }

  /**
   * Dismiss an alarm.
   * @param ae Alarm.
   */
  synchronized void dismissAlarm(final AlarmEvent ae) {
    // Only alarms still open are acknowledged and reported, so dismissing the same alarm twice
    // notifies once; contains relies on AlarmEvent.equals.
    if (alarms.contains(ae)) {
      alarms.remove(ae);
      ae.setAcknowledged(true);
      for (final Iterator iterator = listeners.iterator(); iterator.hasNext();) {
        final AlarmListener al = (AlarmListener)iterator.next();
        al.onAlarmRemoved(ae);
      }
    }
  }

  public synchronized void addListener(final AlarmListener listener) {
    listeners.add(listener);
  }

  public synchronized List getAlarms() {
    // Returns a separate list in arrival order, so callers can iterate or change it without
    // holding the lock.
    final LinkedList ll = new LinkedList(alarms);
    Collections.copy(ll, alarms);
    return ll;
  }

  public synchronized void removeListener(final AlarmListener listener) {
    if (null != listener) {
      listeners.remove(listener);
    }
  }
}
