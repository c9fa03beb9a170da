/*
 * Shows a long toast for an alarm event, built from a short phrase for the alarm type, the node id
 * and the alarm name.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;

class AlarmToastRunnable implements Runnable {
	final ViewerActivity activity;
	final AlarmEvent alarm;
	
	AlarmToastRunnable(ViewerActivity activity, AlarmEvent alarm) {
		this.activity = activity;
		this.alarm = alarm;
	}
	
	@Override
	public void run() {
		// A missing node id becomes empty text, so the toast never shows "null".
		String nodeId = alarm.getNodeId() == null ? "" : alarm.getNodeId();
		AlarmType2 alarmType = alarm.getZimitiEventType();
		String message = "";
		// An alarm with no type shows no toast at all.
		if (alarmType != null) {
			// Checks run in order and the first match wins. A type with none of the listed words
			// keeps an empty phrase. For example, a type containing "PERSON" with node "7" and
			// name "Gate" gives "Alarm: person detected7@Gate".
			if(alarmType.toString().contains("IDLE")) {
				message = "end of detection";
			} else if(alarmType.toString().contains("PERSON")) {
				message = "person detected";
			} else if(alarmType.toString().contains("LARGE_DISTURBANCE")) {
				message = "large disturbance detected";
			} else if(alarmType.toString().contains("VEHICLE")) {
				message = "vehicle detected";
			} else if(alarmType.toString().contains("DIGGING")) {
				message = "digging detected";
			}
			Toast.makeText(activity.getApplicationContext(), "Alarm: "+message+nodeId+"@"+alarm.getName(), Toast.LENGTH_LONG).show();
		}
	}
}
