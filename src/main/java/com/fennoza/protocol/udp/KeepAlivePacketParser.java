package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parses a 2-byte keep-alive packet. Any later bytes are left for the caller to dispatch.
 */
public class KeepAlivePacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			// We need at least 2 bytes for a Keep Alive packet
			if (in.available() < 2) 
				throw new ProtocolException("not enough bytes for a KeepAlivePacket");
				
			int updown = in.readUnsignedByte();
			if (updown != 0xFF) 
				throw new ProtocolException("This is not a KeepAlivePacket");
			
			// The second byte carries the acknowledge flag
			boolean request = (in.readUnsignedByte() == 0x01); 

			KeepAlivePacket pkt = new KeepAlivePacket(request);			
			packets.add(pkt);
			
			// Scan past the bytes we shouldn't have
			for (int i = 2; i < pkt.getLength() && in.available() > 0; i++)
				in.readUnsignedByte();
				
			// The position moves past only the bytes read here.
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
