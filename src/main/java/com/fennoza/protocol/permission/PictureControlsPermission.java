package com.fennoza.protocol.permission;

/**
 * A permission to modify an encoder's
 * colour controls
 */
public class PictureControlsPermission extends Permission {

	/**
	 * Must equal the name used for this class in the Permission registry.
	 */
	public String getKey() {
		return( "PICTURE_CONTROLS");
	} // end getKey

	public Role getRole() {
		return( Role.USER);
	} // end getRole

	public String getDescription() {
		return( "Modify the Encoder's colour controls");
	} // end getDescription

}
