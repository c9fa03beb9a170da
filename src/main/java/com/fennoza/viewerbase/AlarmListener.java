/*
 * Notified when the alarm manager adds or dismisses an alarm.
 */
package com.fennoza.viewerbase;

public interface AlarmListener {
  void onAlarmAdded(AlarmEvent alarm);
  void onAlarmRemoved(AlarmEvent alarm);
}
