package com.fennoza.protocol.permission;

/**
 * Permission required to view a video stream.
 */
public class ViewerPermission extends Permission {
	
	public String getKey() { return( "VIEWER"); 	}
	
	/**
	 * USER role; only the admin and encoder permissions use other roles.
	 */
	public Role getRole() { return( Role.USER); 	}
	
	public String getDescription() {
		return( "View the Video Stream");
	} // end getDescription
	
}
