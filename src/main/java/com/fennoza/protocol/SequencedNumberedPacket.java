/*
 * Numbered packet that also carries a SequenceNumber, which alone decides its ordering and
 * equality.
 */
package com.fennoza.protocol;

public abstract class SequencedNumberedPacket extends NumberedPacket
{
    protected SequenceNumber sequenceNumber = null;

    public SequencedNumberedPacket(SequenceNumber sequence, int number, byte[] data) {
        super(number, data);
        this.sequenceNumber = sequence;
    }

    /**
     * Both packets must be the same class. Ordering follows the wrap-around rule, so with 16-bit
     * numbers 65535 sorts before 0.
     */
    public int compareWith(Packet packet) {
        if (getClass() != packet.getClass()) {
            throw new IllegalArgumentException("Classes do not match of objects being compared: " + getClass() + ", " + packet.getClass());
        }

        SequencedNumberedPacket sPacket = (SequencedNumberedPacket)packet;
        return sequenceNumber.compareTo(sPacket.sequenceNumber);
    }

    public SequenceNumber getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Data and packet number play no part; an argument of another class raises
     * IllegalArgumentException instead of yielding false.
     */
    public boolean equals(Object o) {
        if (getClass() != o.getClass()) {
            throw new IllegalArgumentException("Classes do not match of objects being compared");
        }

        SequencedNumberedPacket sPacket = (SequencedNumberedPacket)o;
        return sequenceNumber.equals(sPacket.sequenceNumber);
    }
}
