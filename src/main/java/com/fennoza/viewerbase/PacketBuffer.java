package com.fennoza.viewerbase;

/** Holds a single byte buffer */
public class PacketBuffer {
	
	/**
	 * Null until a caller assigns an array; no separate length is kept.
	 */
	public byte data [] = null;
	
	public PacketBuffer () {
	}
}
