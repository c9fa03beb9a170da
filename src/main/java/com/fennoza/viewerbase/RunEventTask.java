/*
 * Passes the held alarm event to EncoderMapView's updateSensorAlarm when run.
 */
package com.fennoza.viewerbase;

class RunEventTask implements Runnable{
	
	final EncoderMapView top;
	final AlarmEvent alarm;
	
	RunEventTask(EncoderMapView t, AlarmEvent a) {
		top = t;
		alarm = a;
	}
	
	public void run() {
		top.updateSensorAlarm(alarm);
	}

}
