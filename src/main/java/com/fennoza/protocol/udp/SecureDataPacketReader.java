package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Each parse call reads one packet, and every byte after the two header bytes becomes its payload.
 */
public class SecureDataPacketReader extends PacketQueue {

	public SecureDataPacketReader() {
	}

	/**
	 * Reads bytes from buf and creates Secure Data Packets out the bytes, which
	 * are added to the internal queue.
	 */
	public void parse(ByteBuffer buf) throws ProtocolException {
		DataInputStream in = toInputStream(buf);
		try {
			int type = in.readUnsignedByte();
			// 0xF8 is the first byte that SecureDataPacket.getPayload writes.
			if (type != 0xF8) {
				throw new ProtocolException("Packet not a Secure Data Packet: " + type);
			}

			int associationId = in.readUnsignedByte();

			// If only the header is present, the SecureDataPacket constructor rejects the empty
			// payload with IllegalArgumentException rather than ProtocolException.
			byte[] data = new byte[in.available()];
			in.read(data);
			SecureDataPacket pkt = new SecureDataPacket(data, associationId);
			packets.add(pkt);

			// move the position in the buffer to reflect reading the packet
			((Buffer) buf).position(buf.position() + buf.remaining() - in.available());
		} catch (EOFException e) {
			// not enough bytes were available.
			throw new ProtocolException("Not enough bytes available");

		} catch (IOException ioe) {
			throw new ProtocolException("Failed reading from the buffer");
		}

	}
}
