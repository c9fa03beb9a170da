package com.fennoza.protocol.permission;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class of the permissions that can be given to an account.
 * Each permission has a key, a role and a description.
 */
public abstract class Permission {
	
	/**
	 * A list to hold all of the different permissions by name
	 */
	private static final List permissionNames = new LinkedList();
	
	/**
	 * A mapping of the different permissions names as keys 
	 * to the specific Permission object
	 */
	private static final Map permissionsByName = new HashMap();
	
	static {

		// register all the available permissions

		// Admin permission
		register( "ADMIN", new AdminPermission());
		register( "ENCODER", new EncoderPermission());
		
		// view stream permission
		register( "VIEWER", new ViewerPermission());
		
		// full screen-resolution enhancement tools permission
		register( "ENHANCE", new EnhancePermission());
		
		//	PTZ Permissions
		register( "PTZ_CONTROL_ONLY", new PtzControlOnlyPermission());
		// Though a subclass of PtzControlOnlyPermission, it is registered under its own name.
		register( "PTZ_FULL_ACCESS", new PtzFullAccessPermission());
		
		//	Archive Permissions
		register( "ARCHIVE_VIEW_ONLY", new ArchiveViewOnlyPermission());
		// Subclasses ArchiveViewOnlyPermission but needs its own entry for lookup.
		register( "ARCHIVE_FULL_ACCESS", new ArchiveFullAccessPermission());
		register( "ARCHIVE_RECORD_CONTROL", new ArchiveRecordControlPermission());
		
		// stream input
		register( "CHANGE_INPUT", new ChangeInputPermission());
		
		//	Picture controls
		register( "PICTURE_CONTROLS", new PictureControlsPermission());
		
		//	Adjust video settings
		register( "VIDEO_SETTINGS", new VideoSettingsPermission());
		
		//	Adjust audio settings
		register( "AUDIO_SETTINGS", new AudioSettingsPermission());
		
		//	Adjust bandwidth settings
		register( "BANDWIDTH_SETTINGS", new BandwidthSettingsPermission());
		
		//	use local recording
		register( "LOCAL_RECORD", new LocalRecordPermission());
		
		//	Adjust mobile profiles
		register( "MOBILE_PROFILES", new MobileProfilesPermission());
		
		//	Modify sleep settings
		register( "DEEP_SLEEP_MODIFY", new DeepSleepModifyPermission());
		
		//	Download recorded files permission
		register( "DOWNLOAD_ARCHIVE", new DownloadArchivePermission());
		
		//	Modify local access point (wifi) settings
		register( "LOCAL_WIFI", new LocalWifiPermission());
	}
	
	/**
	 * Returns the Permission Object associated with the name passed in
	 * @param name The name of the permission desired
	 * @return The permission object specified by the name
	 */
	public static Permission lookup( String name) {
		// Returns null for unregistered names; names are case-sensitive.
		return( (Permission)permissionsByName.get( name));
	} // end
	
	/**
	 * The method used to add a new Permission object to the list of available permissions
	 * @param name The name of the new permission
	 * @param entry The object being associated by the name 
	 */
	private static void register( String name, Permission entry) {
		// Keeps registration order. A duplicate name would appear twice here, while the map keeps
		// only the last entry.
		permissionNames.add( name);
		permissionsByName.put( name, entry);
	} // end
	
	/**
	 * Returns a list containing the names of all the registered permissions
	 * @return The list containing all the permission names
	 */
	public static List getNames() {
		// The registry's own list is returned, not a copy.
		return( permissionNames);
	} // end
	
	/**
	 * Each subclass returns the same string it is registered under above.
	 */
	public abstract String getKey();
	public abstract Role getRole();
	public abstract String getDescription();
	
	public boolean equals( Object other) {
		// Equal only for the exact same runtime class, so a subclass never equals its parent.
		// other must not be null.
		return( other.getClass() == this.getClass());
	}
	
}
