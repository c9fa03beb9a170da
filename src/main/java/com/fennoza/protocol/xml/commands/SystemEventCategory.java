/*
 * Groups system events by origin, with unknown as the catch-all.
 */
package com.fennoza.protocol.xml.commands;

public enum SystemEventCategory {
	externalTrigger,
	vortexSensor,
	instarSensor,
	zimitiSensor,
	environmentalAlarm,
	powerUpEvent,
	hardwareFailure,
	unknown
}
