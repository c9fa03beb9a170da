package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.SequenceNumber;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parses an unreliable data packet. Everything after the 2-byte header is its payload.
 */
public class UdpDataPacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			@SuppressWarnings("unused")
			int token = in.readUnsignedByte();// 0xF0
			token = in.readUnsignedByte();
			
			// All remaining bytes become the payload, so this packet must come last in the buffer.
			byte[] payload = new byte[in.available()];
			in.read(payload);
			
			UdpDataPacket pkt = new UdpDataPacket(new SequenceNumber(token, UdpDataPacket.SEQUENCE_SIZE), payload);
			packets.add(pkt);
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
