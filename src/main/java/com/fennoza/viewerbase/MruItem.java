package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.data.EncoderData;

/** Utility class to hold information about an MRU entry.
 *
 */
public class MruItem {
	final StreamListFragment controller;
	private EncoderData encoderData;
	private ServerEntry streamInfo;

	public String name;
	public String cacheKey;
	public boolean available;
	public String bitRateText;
	public boolean active;

	/**
	 * Built from encoder data. streamInfo stays null, so every accessor below reads encoderData.
	 * name is taken from the version field.
	 */
	MruItem(StreamListFragment controller, EncoderData encoderData) {
		this.controller = controller;
		this.encoderData = null;
		this.streamInfo = null;
		this.cacheKey = "";
		this.available = false;
		this.bitRateText = "";
		this.active = false;
		
		this.encoderData = encoderData;
		this.name = encoderData.version;
	}
	
	/**
	 * Built from a server entry. The accessors read streamInfo and the public fields available and
	 * bitRateText, which the caller sets after construction.
	 */
	MruItem(StreamListFragment controller, ServerEntry streamInfo) {
		this.controller = controller;
		this.encoderData = null;
		this.streamInfo = null;
		this.cacheKey = "";
		this.available = false;
		this.bitRateText = "";
		this.active = false;
		
		this.streamInfo = streamInfo;
	}
	
	/** Return stream name.
	 * 
	 * @return The string name of this stream.
	 */
	public String getStreamName() {
		// Which source is used depends only on whether streamInfo is null.
		return (streamInfo == null) ? encoderData.name : streamInfo.stream;
	}
	
	/** Return server name. 
	 * 
	 * @return The string name of the server, or null if not known.
	 */
	String getServerName() {
		// Entries built from encoder data always return null here, so a thumbnail path built from
		// it contains "null=".
		return (streamInfo == null) ? null : streamInfo.server;
	}
	
	/** Return last used timestamp for this mru entry. 
	 * 
	 * @return The last used timestamp, or -1 if not known.
	 */
	long getLastUsed() { 
		// Entries built from encoder data always return -1.
		return (streamInfo == null) ? -1 : streamInfo.lastUsed;
	}
	
	/** Return bitrate description for this entry. 
	 * 
	 * @return The bitrate as a string.
	 */
	String getBitRateText() { 
		return (streamInfo == null) ? controller.describeBitrate(encoderData) : bitRateText;
	}
	
	/** Whether this stream is available on server. 
	 * 
	 * @return Whether this stream is available on the server.
	 */
	boolean isAvailable() {
		return (streamInfo == null) ? encoderData.connected : available;
	}
	
	/** Whether this entry is active. 
	 * 
	 * @return Whether this entry is active.
	 */
	boolean isActive() {
		// Read from the public field for both kinds of entry. It is false until the caller sets
		// it.
		return active;
	}
}
