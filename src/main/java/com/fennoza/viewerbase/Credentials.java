package com.fennoza.viewerbase;

/* Holds the credentials, password and encrypted/plain text flag, for the selected server
 */
class Credentials {

	final ServerMruList owner;
	
	String password;
	boolean encrypted;
	
	/**
	 * When findCredentials finds no match, it gives an empty password and encrypted false.
	 */
	Credentials (ServerMruList owner, String password, boolean encrypted) {
		this.owner = owner; 
		this.password = password;
		this.encrypted = encrypted;
	}
}
