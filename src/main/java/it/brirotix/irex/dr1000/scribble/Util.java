/*
 * Turns byte values read from a stream into little-endian ints and floats.
 */
package it.brirotix.irex.dr1000.scribble;

import java.util.List;

public class Util {
    private Util() {}

    /**
     * The first byte is least significant, so (1, 2) gives 1 + 2*256 = 513. A fourth byte of 128
     * or more wraps the result negative. Values outside 0–255, such as -1 from an exhausted
     * stream, throw.
     */
    public static int getIntFromBytes(int ... x) {
        for (int i: x)
            if (i < 0 || i >= 256)
                throw new IllegalArgumentException("ints do not represent bytes");
        int s = 0;
        int p = 1;
        for (int i: x) {
            s += i * p;
            p *= 256;
        }
        return s;
    }

    public static float get4ByteFloat(int b1, int b2, int b3, int b4) {
        return Float.intBitsToFloat(getIntFromBytes(b1, b2, b3, b4));
    }

    @Deprecated
    public static void skip(List l, int n) {
        for (int c = 0; c < n; c++)
            l.remove(0);
    }
}
