/*
 * Writes the two-byte control header, 0xAA then the type, into a lazily built cache. The cache is
 * sized by getLength(), which subclasses enlarge to make room for trailing bytes.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.Packet;

public abstract class ControlPacketBase extends Packet
{
	protected int type;
	
	public ControlPacketBase(int type)
	{
		super(null);
		this.type = type;
	}
	
	public byte[] getPayload()
	{
		if (cache == null)
		{
			cache = new byte[getLength()];
			cache[0] = (byte) 0xAA;
			cache[1] = (byte) type;
		}
		
		return cache;
	}
	
	public int getLength()
	{
		return 2;
	}
}
