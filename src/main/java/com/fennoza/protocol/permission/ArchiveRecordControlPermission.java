package com.fennoza.protocol.permission;

/**
 * Permission required to start and stop
 * archive recording
 */
public class ArchiveRecordControlPermission extends Permission {
	
	/**
	 * Stands alone: not a subclass of either archive view permission.
	 */
	public String getKey() { return( "ARCHIVE_RECORD_CONTROL"); 	}
	
	public Role getRole() { return( Role.USER); 	}
	
	public String getDescription() {
		return( "Start/Stop Archive Recording");
	} // end getDescription
}
