package com.fennoza.protocol.permission;

/**
 * Permission necessary to use the full resolution
 * enhancement tool
 */
public class EnhancePermission extends Permission {
	
	/**
	 * Key equals its registration name in Permission, which lookup relies on.
	 */
	public String getKey() { return( "ENHANCE"); 	}
	
	public Role getRole() { return( Role.USER);	}
	
	public String getDescription() {
		return( "Use the Full Resolution Enhancement tool");
	}
}
