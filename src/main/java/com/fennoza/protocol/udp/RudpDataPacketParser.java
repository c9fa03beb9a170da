/*
 * Decodes an R-UDP data record: it checks the 0xFC marker, reads a 16-bit sequence number, and
 * treats every remaining byte as payload. As a result, the whole rest of the buffer is consumed.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.SequenceNumber;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RudpDataPacketParser extends PacketQueue
{
	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			int token = in.readUnsignedByte();
			if (token != 0xFC) 
				throw new ProtocolException("Not a R-UDP Data Packet!");
				
			token = in.readUnsignedShort();
			
			byte[] payload = new byte[in.available()];
			in.read(payload);
			
			// If only the three header bytes are present, the payload is empty and the packet
			// constructor throws IllegalArgumentException. This method does not catch that
			// exception.
			RudpDataPacket pkt = new RudpDataPacket(new SequenceNumber(token, RudpDataPacket.SEQUENCE_SIZE), payload);
			packets.add(pkt);
			buffer.position(buffer.position() + buffer.remaining() - in.available());
		} catch (EOFException e) {
			throw new ProtocolException("Not enough bytes available");
		} catch (IOException e) {
			throw new ProtocolException("Failed reading from the buffer");
		}
	}
}
