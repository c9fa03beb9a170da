/*
 * Serializes a 7-byte hello record: 0xFE, a 16-bit port and a 32-bit session id, both big-endian,
 * built once and cached. Port 8080 (0x1F90), for example, becomes the bytes 0x1F and 0x90.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.Packet;

public class HelloPacket extends Packet
{
	protected int port;
	protected int sessionId;
	
	public HelloPacket()
	{
		this(0, 0);
	}
	
	public HelloPacket(int port, int sessionId)
	{
		super(null);
		this.port = port;
		this.sessionId = sessionId;
	}
	
	public byte[] getPayload()
	{
		if (cache == null)
		{
			cache = new byte[getLength()];
			cache[0] = (byte)0xFE;
			cache[1] = (byte)(port >> 8);
			cache[2] = (byte)port;
			cache[3] = (byte)(sessionId >> 24);
			cache[4] = (byte)(sessionId >> 16);
			cache[5] = (byte)(sessionId >> 8);
			cache[6] = (byte)sessionId;
		}
		
		return cache;
	}
	
	public int getLength()
	{
		return 7;
	}
	
	public int getSessionId() 
	{
		return sessionId;
	}
	
	public int getPort() 
	{
		return port;
	}
}
