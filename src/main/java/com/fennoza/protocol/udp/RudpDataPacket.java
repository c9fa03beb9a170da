/*
 * Data record with a 16-bit sequence number: 0xFC, the sequence big-endian, then at least one
 * payload byte. Unlike most of the other records, getPayload builds a new array on every call.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedPacket;

public class RudpDataPacket extends SequencedPacket
{			
	public static int SEQUENCE_SIZE = 16;
	/**
	 * Evaluates to 3 when the class loads and is not recomputed if SEQUENCE_SIZE is later
	 * reassigned.
	 */
	private static int HEADER_SIZE = 1 + (SEQUENCE_SIZE / 8);
	
	public RudpDataPacket(SequenceNumber number, byte[] data)
	{
		this(number, data, 0, data != null ? data.length : 0);
	}
	
	public RudpDataPacket(SequenceNumber number, byte[] data, int offset, int length)
	{
		super(number, data, offset, length);
		
		// The parser builds its SequenceNumber with SEQUENCE_SIZE, so packets it creates pass this
		// check.
		if (number.getSize() != SEQUENCE_SIZE)
			throw new IllegalArgumentException("Sequence number is the wrong size: " + number.getSize());
		
		if (this.data.length == 0)
			throw new IllegalArgumentException("Payload must be at least 1 byte.");
	}
	
	public byte[] getPayload()
	{
		byte[] data = new byte[HEADER_SIZE + this.data.length];
		data[0] = (byte)0xFC;
		data[1] = (byte)((sequenceNumber.getValue() & 0xFF00) >> 8);
		data[2] = (byte)(sequenceNumber.getValue() & 0x00FF);
		System.arraycopy(this.data, 0, data, HEADER_SIZE, this.data.length);
		return data;
	}
	
	public int getLength()
	{
		return data.length + HEADER_SIZE;
	}
	
	public String toString()
	{
		return "[RUDP " + sequenceNumber.getValue() + "]";
	}
}
