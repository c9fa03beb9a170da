/*
 * Gives the full-administrator permission its key and role, registered once by Permission under
 * "ADMIN".
 */
package com.fennoza.protocol.permission;

/**
 * Permission required for full system administration.
 */
public class AdminPermission extends Permission {
	
	public String getKey() { return( "ADMIN"); 	}
	
	public Role getRole() { return( Role.ADMIN); 	}

	public String getDescription() {
		return( "Full System Administrator");
	} 

	/**
	 * Every AdminPermission instance is equal, consistent with the constant hashCode below.
	 */
	public boolean equals( Object other) {
		return( other instanceof AdminPermission);
	}

	public int hashCode() {
		return( "ADMIN".hashCode());
	}
}
