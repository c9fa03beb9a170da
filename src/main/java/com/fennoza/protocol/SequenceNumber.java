package com.fennoza.protocol;

/**
 * Keeps track of a sequence number which wraps around.
 * Compares sequence numbers by proximity.
 *
 */
public class SequenceNumber  implements Comparable {

    private int size;
    private int value;



    public SequenceNumber(int startingValue) {
        this(startingValue, 16);
    }

    /**
     * Size is the bit width, from 1 to 16; value must lie in [0, 2^size).
     */
    public SequenceNumber(int startingValue, int size) {
        if (size < 1 || size > 16) throw new IllegalArgumentException("Size but be in range: [1-16], " + size);

        if (startingValue < 0) throw new IllegalArgumentException("Starting value for SequenceNumber can't be less than 0.");
        if (startingValue >= (1 << size)) {
            throw new IllegalArgumentException("Starting value for SequenceNumber too large: " + startingValue + ", " + ((1 << size) - 1));

        }

        this.size = size;
        this.value = startingValue;
    }

    /**
     * Compute the signed wrap-around distance from seq1 to seq2: a value > 0 if seq2 comes after seq1,
     * < 0 if seq2 comes before seq1, and 0 if they are equal.
     * @param seq1 the first sequence number
     * @param seq2 the second sequence number
     * @return a value > 0 if seq2 comes after seq1, < 0 if seq2 comes before seq1, and 0 if they are equal
     * @requires both parameters are not null and are the same sequence length.
     */
    public static int compare(SequenceNumber seq1, SequenceNumber seq2) {
        if (seq1 == null || seq2 == null) throw new IllegalArgumentException("args were null");
        if (seq1.size != seq2.size) throw new IllegalArgumentException("SequenceNumber passed to compareTo is a different size: " + seq1.size + ", " + seq2.size);

        int result = 0;
        int maxValue = 1 << seq1.size;
        // For size 4: maxValue is 16 and maxDistance is 7.
        int maxDistance = (maxValue-1)/2;

        if (seq1.value == 0 && seq2.value == 0) {
            result = 0;  // special case
        }
        else {
            if (seq1.value < seq2.value) {
                result = seq2.value - seq1.value;
                // A forward gap of at least maxDistance counts as wrapping backwards. For size 4,
                // compare(1, 15) gives 14, which becomes -(16 - 14) = -2.
                if (result >= maxDistance) result = -(maxValue - result);
            }
            else { // if seq1 >= seq2
                result = seq1.value - seq2.value;
                // For size 4, compare(15, 12) is -3, while compare(15, 1) gives 16 - 14 = 2, so 1
                // is treated as coming after 15.
                if (result < maxDistance) result = -result;
                else result = (maxValue - result);
            }
        }
        return result;
    }

    public int getValue() {
        return value;
    }

    /**
     * Wraps around by subtraction. A negative step that goes below 0 makes the constructor throw
     * IllegalArgumentException.
     */
    public SequenceNumber advance(int value) {
        int newValue = this.value + value;
        int maxValue = 1 << this.size;
        while (newValue >= maxValue) newValue -= maxValue;
        return new SequenceNumber(newValue, this.size);
    }


    public int randomize() {
        // Mutates this instance. The result lies in [0, 2^size - 2].
        value = (int)(Math.random()  * ((1 << size)-1));
        return value;
    }
    public SequenceNumber next() {
        int val = value + 1;
        // Wraps from the maximum value back to 0.
        if (val >= (1 << size)) val = 0;
        return new SequenceNumber(val, size);
    }

    /**
     * Compares a sequence number to another
     * @param o the other sequence number to compare to
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     * @requires o is a non null sequence number of the same length.
     */
    public int compareTo(Object o) {
        if (!(o instanceof SequenceNumber)) throw new IllegalArgumentException("Object passed to compareTo isn't a sequence number: " + o.getClass().getName());
        SequenceNumber seqNum = (SequenceNumber)o;
        if (size != seqNum.size) throw new IllegalArgumentException("SequenceNumber passed to compareTo is a different size: " + size + ", " + seqNum.size);
        // The result is negated so that sorted collections place earlier sequence numbers first,
        // with order decided by proximity across the wrap.
        return -compare(this, (SequenceNumber)o);
    }

    public int getSize() {
        return size;
    }

    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof SequenceNumber) {
            SequenceNumber seq = (SequenceNumber)object;
            if (size == seq.size && value == seq.value) result = true;
        }
        return result;
    }

    /**
     * Equal numbers share a value, so this stays consistent with equals.
     */
    public int hashCode() {
        return value;
    }

    public String toString() {
        return "" + value;
    }

}
