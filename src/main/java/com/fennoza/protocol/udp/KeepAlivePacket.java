/*
 * Two-byte keep-alive record: 0xFF followed by 0x01 when acknowledge is set and 0x00 otherwise;
 * the parser maps only 0x01 back to true.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.Packet;

public class KeepAlivePacket extends Packet
{
	/**
	 * The constructor always overwrites this initial value.
	 */
	protected boolean acknowledge = true;
	
	public KeepAlivePacket(boolean acknowledge)
	{
		super(null);
		this.acknowledge = acknowledge;
	}
	
	public byte[] getPayload()
	{
		if (cache == null)
		{
			cache = new byte[getLength()];
			
			cache[0] = (byte) 0xFF;
			cache[1] = (byte) (acknowledge ? 0x01 : 0x00);
			
			for (int i = 2; i < getLength(); i++)
				cache[1] = 0x0;
		}
		
		return cache;
	}
	
	public int getLength()
	{
		return 2;
	}
	
	public boolean isAcknowledge()
	{
		return acknowledge;
	}
}
