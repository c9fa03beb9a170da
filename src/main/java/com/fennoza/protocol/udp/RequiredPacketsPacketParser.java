/*
 * Reads a required-packets record: marker 0x80, a 16-bit sequence, a 16-bit first value, a count
 * byte, then that many offset bytes. It queues the resulting RequiredPacketsPacket. The count and
 * offsets are unsigned bytes, so they always pass the constructor's 0–255 checks.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.SequenceNumber;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parses Packet Request (PR) packets. 
 *
 */
public class RequiredPacketsPacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer);
		
		try {
			int token = in.readUnsignedByte();	
			if (token != 0x80) 
				throw new ProtocolException("Not a PR Packet!");
								
			SequenceNumber seq = new SequenceNumber(in.readUnsignedShort(), 16);
			int firstRequired = in.readUnsignedShort();
			int length = in.readUnsignedByte();
			// Checked before allocating, so a count larger than the bytes present fails with this
			// message instead of an EOF partway through the loop.
			if (in.available() < length)
				throw new ProtocolException("Length is larger than bytes remaining");
								
			int[] offsets = new int[length];
			for (int i = 0; i < length; i++)
				offsets[i] = in.readUnsignedByte();

			RequiredPacketsPacket rp = new RequiredPacketsPacket(seq, firstRequired, offsets);			
			packets.add(rp);
			// Moves the position only past this record. With 10 bytes remaining and a count of 2,
			// 8 bytes are read and 2 stay available, so the position advances by 8.
			buffer.position(buffer.position() + buffer.remaining() - in.available());
		} catch (EOFException e) {
			throw new ProtocolException("UDPVideoPacketParser Not enough bytes available");
		} catch (IOException e) {
			throw new ProtocolException("UDPVideoPacketParser failed reading from the buffer");
		} catch (Exception e) {
			throw new ProtocolException("UDPVideoPacketParser unexpected exception " + e);
		}
		
	}
}
