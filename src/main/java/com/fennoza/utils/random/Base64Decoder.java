/*
 * Turns Base64 text back into bytes with the JDK's MIME decoder, which skips line breaks and any
 * other characters outside the Base64 alphabet.
 */
package com.fennoza.utils.random;

import java.util.Base64;

/**
 * This class decodes a Base64 encoded String, as ByteEncoder writes it, back into bytes. White
 * space around and inside the text is ignored. Returns null when the text is not valid Base64.
 */
public class Base64Decoder {

    public byte[] decode(String s) {
        try {
            // A null s throws NullPointerException from trim, which the catch does not handle.
            return Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
