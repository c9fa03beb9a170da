/*
 * Single-byte reset record consisting only of 0xFD, built once and cached.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.Packet;

public class ResetPacket extends Packet
{
	public ResetPacket()
	{
		super(null);
	}

	public byte[] getPayload()
	{
		if (cache == null)
		{
			cache = new byte[getLength()];
			cache[0] = (byte)0xFD;
		}
		
		return cache;
	}
	
	public int getLength()
	{
		return 1;
	}
}
