package com.fennoza.protocol.permission;

/**
 * 
 * A permission to modify an encoder's mobile
 * connection profile
 */
public class MobileProfilesPermission extends Permission {

	/**
	 * Must match the registered name, or lookup and key would disagree.
	 */
	public String getKey() {
		return( "MOBILE_PROFILES");

	} // end getKey

	public Role getRole() {
		return( Role.USER);

	} // end getRole

	public String getDescription() {
		return( "Modify the Encoder's connection profile (e.g. Switch to 3G )");

	} // end getDescription

}
