package com.fennoza.protocol.udp;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.protocol.SequenceNumber;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One receive buffer is reused across parse calls, which works because UdpVideoPacket copies the
 * bytes it is given.
 */
public class UdpVideoPacketReader extends PacketQueue {

    private byte[] receiveBuffer = null;

    public UdpVideoPacketReader() {
        receiveBuffer = new byte[2048];
    }


    /**
     * Reads bytes from buf and Udp Video Packets out of those bytes, which are added to
     * the internal queue.
     */
    public void parse(ByteBuffer buf) throws ProtocolException {
        DataInputStream in = toInputStream(buf);
        try {
            int timeStamp = in.readUnsignedShort();
            // Timestamps never exceed 0x7FFF, so a set top bit marks another packet type, such as
            // a Secure Data Packet starting with 0xF8.
            if ((0x8000 & timeStamp) != 0) {
                throw new ProtocolException("This is not a UDP Video Packet");
            }

            int seq = in.readUnsignedShort();

            int available = in.available();
            // The buffer only grows: it starts at 2048 bytes and is replaced only when a payload
            // is larger.
            if (available > receiveBuffer.length) {
            	receiveBuffer = new byte[available];
            }

            // note, we're reading in to the receiveBuffer at offset 0, length available bytes
            in.read(receiveBuffer, 0, available);
            // An empty payload is accepted here, unlike in Secure Data Packets.
            UdpVideoPacket pkt = new UdpVideoPacket(new SequenceNumber(seq, 16),timeStamp, receiveBuffer, 0, available);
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
