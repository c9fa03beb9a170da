package com.fennoza.protocol.permission;

/**
 * Permission required to enable an encoder's local 
 * wifi access point
 */
public class LocalWifiPermission extends Permission {
	
	/**
	 * Key matches the registry name; changing one requires changing the other.
	 */
	public String getKey() { return( "LOCAL_WIFI"); 	}
	
	public Role getRole() { return( Role.USER); 	}
	
	public String getDescription() {
		return( "Enable the local WiFi access point");
	} // end getDescription
}
