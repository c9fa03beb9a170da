/*
 * Holds its own copy of a byte range as packet content. The natural ordering goes from compareTo
 * through compareWith, which subclasses override to order by sequence number.
 */
package com.fennoza.protocol;

public class Packet implements Comparable {
    protected byte[] data;  // The content of the packet
    protected byte[] cache;

    public Packet(byte[] data) {
        this(data, 0, (data != null) ? data.length : 0);
    }
    
    public Packet(byte[] data, int off, int len) {
        copyData(data, off, len);
        cache = null;
    }

    /**
     * Only an argument of exactly class Packet is accepted, and it always compares equal.
     */
    public int compareWith(Packet packet) {
        if (packet.getClass() != Packet.class) {
            throw new IllegalArgumentException("Tried to compare against something that isn't a packet: " + packet.getClass());
        }
        return 0;
    }

    /**
     * The bytes are copied, so later changes to the caller's array do not reach the packet; null
     * yields an empty array and len is ignored.
     */
    protected void copyData(byte[] data, int off, int len) {
        if (data != null) {
            this.data = new byte[len];
            System.arraycopy(data, off, this.data, 0, len);
        }
        else this.data = new byte[0];
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getPayload() {
        return data;
    }

    public int getLength() {
        return data.length;
    }

    public int compareTo(Object o) {
        return compareWith((Packet)o);
    }

    public String toString() {
        return "Packet";
    }
}
