/*
 * Data record with an 8-bit sequence number, written as 0xF0, the sequence byte, then the payload.
 * A new array is built on every getPayload call.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedPacket;

public class UdpDataPacket extends SequencedPacket
{
	/**
	 * How many bits the sequence number uses.
	 */
	public static int SEQUENCE_SIZE = 8;
	
	public UdpDataPacket(SequenceNumber number, byte[] data)
	{
		super(number, data);
		
		// These checks run after the superclass call, which Java requires to come first; a size
		// mismatch or an empty payload rejects the packet.
		if (number.getSize() != SEQUENCE_SIZE)
			throw new IllegalArgumentException("Sequence number is the wrong size: " + number.getSize());
		
		if (data.length == 0)
			throw new IllegalArgumentException("Payload must be at least 1 byte.");
	}
	
	public byte[] getPayload()
	{
		byte[] data = new byte[2 + this.data.length];
		data[0] = (byte)0xF0;
		data[1] = (byte)(sequenceNumber.getValue() & 0x00FF);
		System.arraycopy(this.data, 0, data, 2, this.data.length);
		return data;
	}

	public int getLength()
	{
		return data.length + 2;
	}
	
	public String toString()
	{
		return "UDPDataPkt " + sequenceNumber.getValue();
	}
}
