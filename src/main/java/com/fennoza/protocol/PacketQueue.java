/*
 * Base for queues that hold decoded packets in first-in, first-out order; subclasses fill the list
 * and can wrap a ByteBuffer as a DataInputStream.
 */
package com.fennoza.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public abstract class PacketQueue
{
    protected LinkedList packets = new LinkedList();
    
    protected DataInputStream toInputStream(ByteBuffer buffer) {
        InputStream inStream = null;
        // An array-backed buffer is read in place from its position without moving it, while any
        // other buffer is copied out, which advances its position to the limit.
        if (buffer.hasArray()) {
            inStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.remaining());
        }
        else {
            byte[] array = new byte[buffer.remaining()];
            buffer.get(array);
            inStream = new ByteArrayInputStream(array);
        }
        return new DataInputStream(inStream);
    }

    public boolean hasPackets() {
        return !packets.isEmpty();
    }
    public Packet nextPacket() {
        // Returns null when the queue is empty instead of throwing.
        return packets.isEmpty() ? null : (Packet)packets.removeFirst();
    }

}
