package com.fennoza.protocol.permission;

/**
 * Permission required to change the
 * selected video input.
 */
public class ChangeInputPermission extends Permission {
	
	/**
	 * Key string matches its registration name in the Permission registry.
	 */
	public String getKey() { return( "CHANGE_INPUT"); 	}
	
	public Role getRole() { return( Role.USER); 	}
	
	public String getDescription() {
		return( "Change the selected video input");
	} // end getDescription
}
