package com.fennoza.protocol.permission;

/**
 * A permission to modify video parameters like
 * frame-rate and dimensions
 */
public class VideoSettingsPermission extends Permission {

	/**
	 * The key equals its registration name, so lookup with it returns this type.
	 */
	public String getKey() {
		return( "VIDEO_SETTINGS");
	} // end getKey

	public Role getRole() {
		return( Role.USER);
	} // end getRole

	public String getDescription() {
		return( "Change the video stream's frame-rate (and dimensions)");
	} // end getDescription

}
