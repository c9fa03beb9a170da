/*
 * Sensor families that an alarm's source attribute can map to.
 */
package com.fennoza.viewerbase;

@SuppressWarnings("javadoc")
public enum AlarmType {
  ALARM_GENERIC,
  ALARM_ZIMITI_SENSOR,
  ALARM_VORTEX_SENSOR,
  ALARM_INSTAR_SENSOR
}
