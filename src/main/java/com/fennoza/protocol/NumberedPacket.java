/*
 * Adds an integer number to a copied packet; a null data array gives an empty packet that still
 * has the number.
 */
package com.fennoza.protocol;

public abstract class NumberedPacket extends Packet {
    protected int number;

    public NumberedPacket(int number, byte[] data) {
        this(number, data, 0, (data != null) ? data.length : 0);
    }

    public NumberedPacket(int number, byte[] data, int offset, int length) {
        super(data, offset, length);
        this.number = number;
    }

    /**
     * Every numbered packet compares equal, whatever its number.
     */
    public int compareWith(Packet packet) {
            return 0;
    }


    public int getNumber() {
        return number;
    }
}
