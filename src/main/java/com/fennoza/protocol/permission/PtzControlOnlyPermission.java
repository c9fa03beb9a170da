package com.fennoza.protocol.permission;

/**
 * Permission necessary to use any of the PTZ
 * control functions for a remote camera.
 */
public class PtzControlOnlyPermission extends Permission {
	
	/**
	 * PtzFullAccessPermission extends this class and inherits this USER role.
	 */
	public String getKey() { return( "PTZ_CONTROL_ONLY"); 	}
	
	public Role getRole() { return( Role.USER);	}
	
	public String getDescription() {
		return( "Use the PTZ Controls");
	}
}
