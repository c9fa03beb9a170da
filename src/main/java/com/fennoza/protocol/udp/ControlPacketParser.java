/*
 * Decodes a control record: marker 0xAA, a type byte of 1 (request) or 2 (response), then every
 * byte left in the stream as payload. The resulting ControlPacket is queued in the inherited
 * packets list, and the buffer position is moved past the bytes read. Because the payload runs to
 * the end of the stream, any bytes after a control record are taken as its payload; for example AA
 * 02 05 06 yields a response carrying [05, 06].
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ControlPacketParser extends PacketQueue
{
	/**
	 * Scratch area reused across calls and replaced by a larger one when a payload exceeds it;
	 * Arrays.copyOf gives each packet its own array.
	 */
	protected byte[] payloadBuffer = new byte[1024];

	public void parse(ByteBuffer buffer) throws ProtocolException
	{
		DataInputStream in = toInputStream(buffer); 
		try {
			int token = in.readUnsignedByte();
			if (token != 0xAA) 
				throw new ProtocolException("This is not a Control Packet");
				
			// Gives a specific message when the type byte is absent, as with a lone 0xAA.
			if (in.available() < 1)
				throw new ProtocolException("Control Packet missing a type field.");
				
			switch (token = in.readUnsignedByte())
			{
				case 1:
				{
					if (in.available() > 0)
					{
						int length = in.available();
						if (length > payloadBuffer.length)
							payloadBuffer = new byte[length];
							
						in.read(payloadBuffer, 0, length);
						ControlPacket pkt = new ControlPacket(false, Arrays.copyOf(payloadBuffer, length));
						packets.add(pkt);
					}
					else
					{
						ControlPacket pkt = new ControlPacket(false);
						packets.add(pkt);
					}
					break;
				}
								
				case 2:
				{
					if (in.available() > 0)
					{
						int length = in.available();
						if (length > payloadBuffer.length)
							payloadBuffer = new byte[length];
							
						in.read(payloadBuffer, 0, length);
						ControlPacket pkt = new ControlPacket(true, Arrays.copyOf(payloadBuffer, length));
						packets.add(pkt);
					}
					else
					{
						ControlPacket pkt = new ControlPacket(true);
						packets.add(pkt);
					}
					break;
				}
				
				default:
					throw new ProtocolException("Got a unknown Control Packet type: " + token);
			}
			// Both branches read to the end of the stream, so available() is 0 here and the
			// position advances by the full remaining count.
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
