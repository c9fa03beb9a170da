package com.fennoza.protocol.xml.commands;

/**
 * A class that contains a firmware entry
 */
public class ApplyUpdate$SkyeFirmwareEntry
{
	/**
	 * Name
	 */
	public String name;
	/**
	 * MD5 checksum
	 */
	public String md5;
	/**
	 * File size in bytes
	 */
	public int size;
}
