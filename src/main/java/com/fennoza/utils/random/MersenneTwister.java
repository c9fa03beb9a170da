package com.fennoza.utils.random;

/**
 * Mersenne Twister (MT19937) pseudo-random number generator.
 */
public class MersenneTwister {

    /**
     * Point in iteration through the state.
     */
    private int index;

    /**
     * Current iteration state.
     */
    private int[] state = new int[624];

    /**
     * Returns the constant 0x9908b0df when the lowest bit of x is set, and 0 otherwise.
     */

    private static int twistMask(int x)
    {
        return ((x & 1) == 1) ? 0x9908b0df : 0;
    }

    /**
     * Gets the next tempered 32-bit value from the generator state as an unsigned value.
     */
    public long nextUnsignedInt() {

        // If necessary, regenerate the state.
        if (index == 624) {
            // Calculate the new state for all elements with index less than n - m
            for (int k = 0; k < 624 - 397; k++) {
                // Joins the top bit of state[k] with the low 31 bits of state[k+1].
                int y = (state[k] & 0x80000000) | (state[k + 1] & 0x7fffffff);
                y &= 0xffffffff;
                // The unsigned shift >>> keeps the top bit from being sign-extended.
                state[k] = (int)(((state[k + 397] ^ (y >>> 1)) ^ twistMask(y)) & 0xffffffff);
            }
            // Calculate the new state for all elements with index less than n - 1
            for (int k = 624 - 397; k < 624 - 1; k++) {
                int y = (state[k] & 0x80000000) | (state[k + 1] & 0x7fffffff);
                y &= 0xffffffff;

                state[k] = (state[k - (624 - 397)] ^ (y >>> 1) ^ twistMask(y)) & 0xffffffff;
            }
            // The last word wraps around to state[0].
            int y = (state[624 - 1] & 0x80000000) | (state[0] & 0x7fffffff);
            y &= 0xffffffff;
            state[624 - 1] = (state[397 - 1] ^ (y >>> 1) ^ twistMask(y)) & 0xffffffff;
            index = 0;
        }
        // Call setSeed before drawing values. The long mask makes the word unsigned, giving
        // 0..2^32-1.
        long x = ((long)state[index++] & 0xffffffffL);

        // Tempering transformation
        x ^= (x >>> 11) & 0xffffffffL;
        // Shifting a long keeps the bits pushed past bit 31; the masks drop them.
        x ^= (x << 7) & 0x9d2c5680L & 0xffffffffL;
        x ^= (x << 15) & 0xefc60000L & 0xffffffffL;
        x ^= (x >>> 18) & 0xffffffffL;

        return x & 0xffffffffL;
    }

    public void setSeed(int seed) {
        index = 0;
        // A seed of 0 would make every state word 0, so 624 is used in its place.
        long next = seed == 0 ? 624 : seed;
        // The loop leaves index at 624, which forces a full regeneration on the first draw.
        state[index++] = (int)(next & 0xffffffff);
        while (index < 624) {
            // int multiplication wraps modulo 2^32.
            state[index] = (69069 * state[index - 1]);
            index++;
        }
    }

    /**
     * XORs the high and low 16 bits together, giving 0..65535. For 0x12345678 this is 0x1234 ^
     * 0x5678 = 0x444C.
     */
    public int nextInt() {
        long next = nextUnsignedInt();
        long movedNext = (short)(next >>> 16);
        long maskedNext = (short)(next & 0xFFFF);
        return (int)((short) (movedNext ^ maskedNext) & 0xFFFF);
    }

    /**
     * Folds nextInt into 0..255 the same way. For 0x444C this is 0x44 ^ 0x4C = 0x08.
     */
    public short nextShort() {
        int next = nextInt();
        int movedNext = (short)(next >>> 8);
        int maskedNext = (short)(next & 0x00FF);
        return (short) ((short) (movedNext ^ maskedNext) & 0x00FF);
    }

}
