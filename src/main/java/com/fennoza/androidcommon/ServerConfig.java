/*
 * Holds one server entry from the INI file; IniConfig.loadServers fills the public fields and
 * keeps itself as owner.
 */
package com.fennoza.androidcommon;

public class ServerConfig {
	
	final IniConfig owner;
	
	public String serverAddress;
	public String serverName;
	public String userName;
	public String password;
	public boolean encrypt;
	
	public ServerConfig(IniConfig owner) {
		this.owner = owner;
		serverAddress = null;
		serverName = null;
		userName = null;
		password = null;
	}

}
