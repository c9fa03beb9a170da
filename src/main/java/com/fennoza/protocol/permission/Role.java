package com.fennoza.protocol.permission;

/**
 * Enumeration type used to group permissions by their level
 */
public enum Role {

	/**
	 * To single out the administrators
	 */
	ADMIN,
	/**
	 * To show regular users
	 */
	USER,
	/**
	 * To designate the server
	 */
	SERVER,
	/**
	 * To show an encoder
	 */
	ENCODER;
	
}
