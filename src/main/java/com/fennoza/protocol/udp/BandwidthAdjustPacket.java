/*
 * Carries a bandwidth value with a 16-bit sequence number and serializes it as a 7-byte record:
 * marker 0xC0, then the sequence big-endian, then the bandwidth big-endian. The bytes are built on
 * the first getPayload call and reused after that.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedPacket;

public class BandwidthAdjustPacket extends SequencedPacket
{
	protected int bandwidth;
	
	public BandwidthAdjustPacket(SequenceNumber n, int bandwidth)
	{
		super(n, null);
		// Negative values are refused, which keeps the top bit of byte 3 clear and matches the
		// parser's 0x7FFFFFFF mask.
		if (bandwidth < 0)
			throw new IllegalArgumentException("bandwidth was < 0");
			
		if (n.getSize() != 16)
			throw new IllegalArgumentException("seq size is wrong: " + n.getSize() + ", 16");
			
		this.bandwidth = bandwidth;
	}
	
	public byte[] getPayload()
	{
		if (cache == null)
		{
			cache = new byte[7];
			cache[0] = (byte) 0xC0;
			cache[1] = (byte) ((sequenceNumber.getValue() & 0xFF00) >> 8);
			cache[2] = (byte) (sequenceNumber.getValue() & 0x00FF);
			cache[3] = (byte) ((bandwidth & 0xFF000000) >> 24);
			cache[4] = (byte) ((bandwidth & 0x00FF0000) >> 16);
			cache[5] = (byte) ((bandwidth & 0x0000FF00) >> 8);
			cache[6] = (byte) (bandwidth & 0x000000FF);
		}
		return cache;
	}
}
