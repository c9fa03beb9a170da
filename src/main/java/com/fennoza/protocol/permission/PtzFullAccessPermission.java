package com.fennoza.protocol.permission;

/**
 * Permission necessary to modify a remote camera's
 * preset and tour parameters.
 * This Permission extends PtzControlOnlyPermission
 */
public class PtzFullAccessPermission extends PtzControlOnlyPermission {
	
	/**
	 * Role comes from PtzControlOnlyPermission; equality still tells the two classes apart.
	 */
	public String getKey() { return( "PTZ_FULL_ACCESS"); 	}
	
	public String getDescription() {
		return( "Modify the PTZ Presets and Tours");
	}
}
