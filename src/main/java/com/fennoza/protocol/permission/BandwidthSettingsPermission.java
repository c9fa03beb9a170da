package com.fennoza.protocol.permission;

/**
 * A permission to change the maximum and
 * minimum stream bandwidths
 *
 */
public class BandwidthSettingsPermission extends Permission {

	/**
	 * The key equals the registration name, so lookup with it returns this type.
	 */
	public String getKey() {
		return( "BANDWIDTH_SETTINGS");
	} // end getKey

	public Role getRole() {
		return( Role.USER);
	} // end getRole

	public String getDescription() {
		return( "Change the maximum and minimum stream bandwidths");
	} // end getDescription

}
