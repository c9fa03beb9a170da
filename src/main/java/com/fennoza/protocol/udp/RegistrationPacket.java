/*
 * Builds an 8-byte registration record: 0xE0, an 8-bit sequence number, the inherited number field
 * as two big-endian bytes, then the session id as four. The constructor's range checks ensure each
 * value fits its slot, so the byte casts in getPayload drop no significant bits.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedNumberedPacket;

public class RegistrationPacket extends SequencedNumberedPacket
{
	protected int sessionId;
	
	public RegistrationPacket(SequenceNumber seqNum, int timeStamp, int sessionId)
			throws IllegalArgumentException
	{
		super(seqNum, timeStamp, null);
		
		if (seqNum.getSize() != 8)
			throw new IllegalArgumentException("seq_num size isn't correct: " + seqNum.getSize() + ", 8");
			
		if (timeStamp < 0)
			throw new IllegalArgumentException("time_stamp was < 0");
			
		// 0xFFFF is the largest value two bytes can hold; 65536, for example, is rejected here.
		if (timeStamp > 0xFFFF)
			throw new IllegalArgumentException("time_stamp was too large");
		
		if (sessionId < 0)
			throw new IllegalArgumentException("session_id was < 0");
	
		this.sessionId = sessionId;
	}
	
	public byte[] getPayload()
	{
		if (cache == null)
		{
			cache = new byte[8];
			cache[0] = (byte)0xE0;
			cache[1] = (byte)sequenceNumber.getValue();
			cache[2] = (byte)(number >> 8);
			cache[3] = (byte)number;
			cache[4] = (byte)(sessionId >> 24);
			cache[5] = (byte)(sessionId >> 16);
			cache[6] = (byte)(sessionId >> 8);
			cache[7] = (byte)sessionId;
		}
		
		return cache;
	}
	
	public int getLength()
	{
		return 8;
	}
	
	public int getSessionId()
	{
		return sessionId;
	}
}
