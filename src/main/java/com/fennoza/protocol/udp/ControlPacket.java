/*
 * Control record whose type is 1 for a request or 2 for a response, followed by an optional
 * payload that is copied on construction.
 */
package com.fennoza.protocol.udp;

public class ControlPacket extends ControlPacketBase
{
	public ControlPacket(boolean response)
	{
		this(response, null);
	}
	
	public ControlPacket(boolean response, byte[] payload)
	{
		super(response ? 2 : 1);
		if (payload != null)
		{
			this.data = new byte[payload.length];
			System.arraycopy(payload, 0, this.data, 0, payload.length);
		}
		else
			this.data = new byte[0];
	}
	
	public byte[] getPayload()
	{
		// The base allocates getLength() bytes, and that length here includes data.length, so the
		// payload fits from offset 2 onward.
		super.getPayload();
			
		if (data.length > 0)
			System.arraycopy(data, 0, cache, 2, data.length);
			
		return cache;
	}

	public int getLength()
	{
		return super.getLength() + data.length;
	}
}
