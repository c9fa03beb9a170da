package com.fennoza.protocol.permission;

/**
 * 
 * Permission to locally record video data
 *
 */
public class LocalRecordPermission extends Permission {

	/**
	 * Must stay equal to the name registered for this class in Permission.
	 */
	public String getKey() {
		return( "LOCAL_RECORD");
	
	} // end getKey

	public Role getRole() {
		return( Role.USER);

	} // end getRole

	public String getDescription() {
		return( "Locally record a video stream");

	} // end getDescription

} // end class
