package com.fennoza.protocol.permission;

/**
 * A permission to modify the audio
 * codec parameters
 */
public class AudioSettingsPermission extends Permission {

	/**
	 * Must match the name this class is registered under in Permission.
	 */
	public String getKey() {
		return( "AUDIO_SETTINGS");
	} // end getKey

	public Role getRole() {
		return( Role.USER);
	} // end getRole

	public String getDescription() {
		return( "Change the audio codec parameters");
	} // end getDescription

}
