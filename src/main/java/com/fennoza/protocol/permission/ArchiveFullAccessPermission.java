package com.fennoza.protocol.permission;

/**
 * Permission required to modify the contents
 * of an archive (e.g. add/delete bookmarks)
 */
public class ArchiveFullAccessPermission extends ArchiveViewOnlyPermission {
	
	/**
	 * Role is inherited from ArchiveViewOnlyPermission, so this is USER too.
	 */
	public String getKey() { return( "ARCHIVE_FULL_ACCESS"); 	}
	
	public String getDescription() {
		return( "Add / Delete Bookmarks");
	} 
}
