package com.fennoza.protocol.udp;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.SequencedNumberedPacket;

/**
 * Represents a UDP Video Packet.
 */
public class UdpVideoPacket extends SequencedNumberedPacket {

    public UdpVideoPacket(SequenceNumber seq, int t, byte[] t_data) {
        this(seq, t, t_data, 0, t_data.length);
    }

    /**
     * The bytes are copied out of bdata, so the caller may reuse bdata afterwards, as
     * UdpVideoPacketReader does.
     */
    public UdpVideoPacket(SequenceNumber seq, int time_stamp, byte[] bdata, int offset, int length) {
        super(seq, time_stamp, null);

        // Only a 16-bit sequence number fits the two header bytes it is written into.
        if (seq.getSize() != 16) {
            throw new IllegalArgumentException("sequence number is the wrong size: " + seq.getSize() +
                    ", " + 16);
        }
        // The timestamp must fit in 15 bits (0 to 32767), because the reader rejects a first byte
        // whose top bit is set.
        if (time_stamp > 32767) {
            throw new IllegalArgumentException("time_stamp is too large: " + time_stamp);
        }
        if (time_stamp < 0) {
          throw new IllegalArgumentException("time_stamp was < 0: " + time_stamp);
        }

        // Allocate a buffer the size of the data
        data = new byte[length];
        // Copy the data to the start of our data buffer
        System.arraycopy(bdata, offset, data, 0, length);
    }


    /**
     * @see Packet#getPayload()
     */
    @Override
    public byte[] getPayload() {
        // There are four header bytes, timestamp then sequence number, each high byte first, so a
        // 10-byte payload gives 14 bytes.
        byte[] temp = new byte[data.length + 4];

        // timestamp, high byte first; its top bit is always 0
        temp[0] = (byte) ((number & 0xFF00) >> 8);
        temp[1] = (byte) number;

        // sequence number
        // first half
        temp[2] = (byte) ((sequenceNumber.getValue() & 0xFF00) >> 8);
        // second half
        temp[3] = (byte) sequenceNumber.getValue();

        System.arraycopy(data, 0, temp, 4, data.length);

        return temp;
    }

    /**
     * @see Packet#getLength()
     */
    @Override
    public int getLength() {
        return data.length + 4;
    }

    @Override
    public String toString() {
        return "UDPVideoPkt " + sequenceNumber.getValue();
    }
	
}
