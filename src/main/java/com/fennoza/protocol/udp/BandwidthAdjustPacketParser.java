package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.SequenceNumber;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parses one bandwidth adjustment packet from the buffer's position and queues it.
 */
public class BandwidthAdjustPacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			// We need at least 7 bytes for a full packet
			if (in.available() < 7) 
				throw new ProtocolException("not enough bytes for a BandwidthAdjustPacket");
				
			int token = in.readUnsignedByte();
			if (token != 0xC0) 
				throw new ProtocolException("This is not a BandwidthAjustPacket");
			
			SequenceNumber seq = new SequenceNumber(in.readUnsignedShort(), 16);
			// Clearing the sign bit keeps the value non-negative for the constructor; for example,
			// 0xFFFFFFFF becomes 0x7FFFFFFF.
			int bandwidth = in.readInt() & 0x7FFFFFFF;
			
			BandwidthAdjustPacket pkt = new BandwidthAdjustPacket(seq, bandwidth);			
			packets.add(pkt);			
			// This moves the position past exactly the bytes read. For example, position 10,
			// remaining 20 and 13 unread gives 17.
			buffer.position(buffer.position() + buffer.remaining() - in.available());
		} catch (IllegalArgumentException e) {
			// The constructor's range checks are reported as protocol errors.
			throw new ProtocolException("Got exception parsing packet: " + e.getMessage());
		} catch (EOFException e) {
			// We shouldn't get this if we use Stream.available() instead of remaining() 
			throw new ProtocolException("Not enough bytes available");
		} catch (IOException e) {
			// There shouldn't be an IO exception on a byte array
			throw new ProtocolException("Failed reading from the buffer");
		}
		
	}
}
