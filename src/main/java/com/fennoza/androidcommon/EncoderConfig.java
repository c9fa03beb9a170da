/*
 * Holds one encoder's settings, filled by IniConfig.loadEncoderConfig, and keeps a back-reference
 * to that owner.
 */
package com.fennoza.androidcommon;

public class EncoderConfig {
	
	final IniConfig owner;
	
	public String serverAddress;
	public String encoderName;
	public String password;
	public boolean encrypt;
	
	public EncoderConfig(IniConfig owner) {
		this.owner = owner;
		serverAddress = null;
		encoderName = null;
		password = null;
	}

}
