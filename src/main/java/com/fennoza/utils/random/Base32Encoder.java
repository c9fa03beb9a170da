/*
 * Reads the bytes five bits at a time, tracking the bit offset pos within the current byte, and
 * maps each group to A-Z or 2-7.
 */
package com.fennoza.utils.random;

/**
 * This class encodes a byte array into a Base32 encoded String.
 */
public class Base32Encoder {

    public String encode(byte[] b) {
        int additionalLen;
        // Pad length follows from the total input length: one byte gives six, falling to one for
        // four bytes; every other length gets none.
        switch (b.length) {
            case 1: additionalLen=6; break;
            case 2: additionalLen=4; break;
            case 3: additionalLen=3; break;
            case 4: additionalLen=1; break;
            default: additionalLen=0; break;
        }
        StringBuffer buf = new StringBuffer(additionalLen + (b.length + 7) * 8 / 5); // Initial capacity
        int pos = 0;
        for (int index=0; index<b.length; ) {
            int digit;
            int currentByte = b[index] >= 0 ? b[index] : b[index] + 256;
            if (pos > 3) {
                int nextByte = (index+1) < b.length ? (b[index+1] >= 0 ? b[index+1] : b[index+1] + 256) : 0;
                // When fewer than five bits remain, the low bits of this byte are shifted up after
                // pos advances inside the expression, and the top bits of the next byte, or zero
                // past the end, fill the rest; one byte 0xFF encodes as 74======.
                digit = (currentByte & (0xFF >> pos)) << (pos = (pos + 5) % 8) | (nextByte >> (8 - pos));
                index++;
            }
            else {
                digit = (currentByte >> (8 - (pos + 5))) & 0x1f;
                pos = (pos + 5) % 8;
                if (pos == 0) {
                    index++;
                }
            }
            buf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(digit));
        }
        switch (b.length) {
            case 1: buf.append("======"); break;
            case 2: buf.append("===="); break;
            case 3: buf.append("==="); break;
            case 4: buf.append("="); break;
        }
        return buf.toString();
    }

}
