package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parses one 7-byte hello packet from the buffer's position.
 */
public class HelloPacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			// We need at least 7 bytes for a full packet
			if (in.available() < 7) 
				throw new ProtocolException("not enough bytes for a HelloPacket, " +  in.available());
				
			int token = in.readUnsignedByte();
			if (token != 0xFE) 
				throw new ProtocolException("This is not a HelloPacket");
			
			int port = in.readUnsignedShort();
			// The sign bit is cleared, so sessionId is never negative after parsing.
			int session = in.readInt() & 0x7FFFFFFF;
			
			HelloPacket pkt = new HelloPacket(port, session);			
			packets.add(pkt);			
			// Only the 7 bytes read are consumed. Any bytes after them are dispatched again by the
			// caller.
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
