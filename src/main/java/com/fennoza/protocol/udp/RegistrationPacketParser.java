package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.SequenceNumber;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parses one 8-byte registration packet from the buffer's position.
 */
public class RegistrationPacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			// We need at least 8 bytes for a full packet
			if (in.available() < 8) 
				throw new ProtocolException("not enough bytes for a RegistrationPacket");
				
			int token = in.readUnsignedByte();
			if (token != 0xE0) 
				throw new ProtocolException("This is not a RegistrationPacket");
			
			SequenceNumber seq = new SequenceNumber(in.readUnsignedByte(), 8);
			// An unsigned 16-bit read always falls within the constructor's 0 to 0xFFFF timestamp
			// range.
			int time = in.readUnsignedShort();
			// The sign bit is cleared to meet the constructor's rule that sessionId is not
			// negative.
			int session = in.readInt() & 0x7FFFFFFF;

			RegistrationPacket pkt = new RegistrationPacket(seq, time, session);			
			packets.add(pkt);			
			// The position moves past only the 8 bytes read.
			buffer.position(buffer.position() + buffer.remaining() - in.available());
		} catch (EOFException e) {
			// We shouldn't get this if we use Stream.available() instead of remaining() 
			throw new ProtocolException("Not enough bytes available");
		} catch (IOException e) {
			// There shouldn't be an IO exception on a byte array
			throw new ProtocolException("Failed reading from the buffer");
		}
		
	}
}
