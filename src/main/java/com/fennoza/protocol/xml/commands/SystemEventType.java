/*
 * Pairs each system event type with the lowercase label used on the wire. toString returns that
 * label, so SystemEvent writes it in the type element, and parseEventType matches incoming text
 * against it without regard to case.
 */
package com.fennoza.protocol.xml.commands;

public enum SystemEventType {
	/**
	 * Default type in SystemEvent and the result for any unmatched text.
	 */
	SE_UNKNOWN_EVENT("unknown"),
	SE_EXTERNAL_TRIGGER("external_trigger"),
	SE_POWER_UP("power_up"),
	SE_POWER_UP_POST_HT("power_up_post_ht"),
	SE_POWER_UP_POST_LV("power_up_post_lv"),
	SE_POWER_UP_POST_HV("power_up_post_hv"),
	SE_POWER_UP_POST_SLEEP("power_up_post_sleep"),
	SE_POWER_UP_TRIGGER("power_up_trigger"),
	SE_HIGH_VOLTAGE("high_voltage"),
	SE_LOW_VOLTAGE("low_voltage"),
	SE_HIGH_TEMP("high_temp"),
	SE_LOW_TEMP("low_temp"),
	/**
	 * Some labels differ from the constant names, for example "power_up_post_comms_reset", so
	 * matching must use the label.
	 */
	SE_POWER_UP_COMMS_RESET("power_up_post_comms_reset"),
	SE_POWER_UP_COMMS_REMOTE_RESET("power_up_post_remote_reset"),
	SE_POWER_UP_POST_KEYPEN("power_up_post_keypen"),
	SE_POWER_UP_POST_FW_UPDATE("power_up_post_fw_update"),
	SE_CAMERA_DISCONNECTED("camera_disconnected"),
	SE_CAMERA_CONNECTED("camera_connected"),
	SE_POWER_UP_POST_WATCHDOG_OS("power_up_post_watchdog_os"),
	SE_POWER_UP_POST_WATCHDOG_APP("power_up_post_watchdog_app"),
	SE_VCD_FAILED_TO_BOOT("vcd_failed_to_boot"),
	SE_IACD_FALIED_TO_BOOT("iacd_failed_to_boot"),
	SE_ALARM_EVENT("alarm_event"),
	SE_SCHEDULED_EVENT("scheduled_event"),
	SE_LOW_BATTERY("low_battery"),
	SE_CAMERA_OVER_CURRENT("camera_over_current"),
	SE_ENCODER_DISCONNECTED("encoder_disconnected"),
	SE_FIRMWARE_UPDATE_RECONNECTED("firmware_update_reconnected"),
	SE_ENCODER_CONNECTED("encoder_connected");
	
	/**
	 * Set once by the constructor and returned by toString.
	 */
	String label;

	private SystemEventType(String label)
	{
		this.label = label;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
}
