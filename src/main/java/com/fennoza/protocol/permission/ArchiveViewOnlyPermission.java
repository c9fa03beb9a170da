package com.fennoza.protocol.permission;

/**
 * Permission required to view the contents
 * of an archive
 */
public class ArchiveViewOnlyPermission extends Permission {
	
	/**
	 * ArchiveFullAccessPermission extends this class and keeps its USER role.
	 */
	public String getKey() { return( "ARCHIVE_VIEW_ONLY"); 	}
	
	public Role getRole() { return( Role.USER); 	}
	
	public String getDescription() {
		return( "View the contents of the Archive");
	} // end getDescription
}
