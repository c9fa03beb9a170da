/*
 * Is set on the fragment through setController(), and the fragment skips both calls while no
 * sender is set.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.commands.SetEncoderSettings;

/**
 * Receives the commands of DeepSleepConfigFragment.
 */
public interface SettingsSender {
	
	public void sendSettings(SetEncoderSettings command);
	
	public void cancelEdit();
}
