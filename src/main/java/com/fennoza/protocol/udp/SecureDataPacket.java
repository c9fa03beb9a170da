/*
 * Wraps a nonempty payload for a security association and serializes it behind a two-byte header,
 * which SecureDataPacketReader parses back.
 */
package com.fennoza.protocol.udp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.crypto.SecurityAssociation;

public class SecureDataPacket extends Packet {

	private static int headerLength = 2;

	private int associationId;


	public SecureDataPacket(byte[] data_, int associationId_) {
		super(data_);
		if (data_.length == 0) {
			throw new IllegalArgumentException("Payload must be at least 1 byte.");
		}
		// Only the low eight bits of the id reach the header.
		if (associationId_ < 0 || associationId_ > SecurityAssociation.MAX_ID) {
			throw new IllegalArgumentException("Security Assosiation ID isn't in the valid range: " + associationId_);
		}
		associationId = associationId_;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public byte[] getPayload() {
		// Header is the 0xF8 type byte the reader checks, then the id's low byte; a 10-byte
		// payload gives 12 bytes, matching getLength.
		byte[] temp = new byte[headerLength + data.length];

		temp[0] = (byte) 0xF8;
		temp[1] = (byte) (associationId & 0xFF);
		System.arraycopy(data, 0, temp, headerLength, data.length);

		return temp;
	}

	@Override
	public int getLength() {
		return data.length + headerLength;
	}

	public int getAssociationId() {
		return associationId;
	}

}
