/*
 * Packet tagged with a SequenceNumber, which orders it and defines its equality, independent of
 * its data bytes.
 */
package com.fennoza.protocol;

/**
 * Packet that knows about its sequence number;
 */
public abstract class SequencedPacket extends Packet
{
    protected SequenceNumber sequenceNumber;

    public SequencedPacket(SequenceNumber seq, byte[] data) {
        this(seq, data, 0, (data != null) ? data.length : 0);
    }

    public SequencedPacket(SequenceNumber seq, byte[] data, int offset, int length) {
        super(data, offset, length);
        this.sequenceNumber = seq;
    }

    /**
     * Mixing subclasses raises IllegalArgumentException; packets of the same class order by
     * wrap-around sequence distance.
     */
    public int compareWith(Packet packet) {
        if (getClass() != packet.getClass()) {
            throw new IllegalArgumentException("Classes do not match for objects being compared");
        }

        SequencedPacket sPacket = (SequencedPacket)packet;
        return sequenceNumber.compareTo(sPacket.sequenceNumber);
    }

    public SequenceNumber getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean equals(Object o) {
        // Returns false rather than throwing when the classes differ.
        return getClass() == o.getClass() && sequenceNumber.equals(((SequencedPacket)o).sequenceNumber);
    }
}
