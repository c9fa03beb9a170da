/*
 * Encodes bytes as standard Base64 on one line, which is the form Base64Decoder reads back.
 */
package com.fennoza.utils.random;

import java.util.Base64;

/**
 * This class encodes a byte array into a Base64 encoded String, on one line, so that it can go
 * into XML text and CDATA sections as it is.
 */
public class ByteEncoder {

    public String encode(byte[] b) {
        // An empty array gives an empty string.
        return Base64.getEncoder().encodeToString(b);
    }
}
