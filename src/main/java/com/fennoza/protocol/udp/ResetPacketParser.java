package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Consumes exactly one 0xFD byte. The caller dispatches anything after it.
 */
public class ResetPacketParser extends PacketQueue
{
	public void parse(ByteBuffer in) throws ProtocolException
	{
		DataInputStream ds = toInputStream(in); 
		try {
			// We need at least 1 byte for a Reset packet
			if (ds.available() < 1) 
				throw new ProtocolException("not enough bytes for a ResetPacket");
				
			int reset = ds.readUnsignedByte();
			if (reset != 0xFD) 
				throw new ProtocolException("This is not a ResetPacket");
			
			ResetPacket pkt = new ResetPacket();			
			packets.add(pkt);			
			// The buffer here is named in, and the stream is named ds.
			in.position(in.position() + in.remaining() - ds.available());
		} catch (EOFException e) {
			// We shouldn't get this if we use Stream.available() instead of remaining() 
			throw new ProtocolException("Not enough bytes available");
		} catch (IOException e) {
			// There shouldn't be an IO exception on a byte array
			throw new ProtocolException("Failed reading from the buffer");
		}
	}
}
