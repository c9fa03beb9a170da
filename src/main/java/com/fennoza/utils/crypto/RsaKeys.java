/*
 * Serializes an RSA public key as length-prefixed modulus and exponent bytes, and parses that
 * layout back into an RSAPublicKey. Each part is a 4-byte little-endian length followed by the
 * BigInteger two's-complement big-endian bytes, modulus first. Feeding encodePublicKey output to
 * decodePublicKey therefore rebuilds the same key.
 */
package com.fennoza.utils.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeys {
  public static RSAPublicKey decodePublicKey(byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
    // Decode public key modulus
    int modLength = (publicKey[0] & 0xFF) | ((publicKey[1] & 0xFF) << 8) | ((publicKey[2] & 0xFF) << 16) | ((publicKey[3] & 0xFF) << 24);
    // Malformed input fails here or in the copies. A negative length throws
    // NegativeArraySizeException, and a length past the array end throws
    // ArrayIndexOutOfBoundsException.
    byte[] mod = new byte[modLength];
    System.arraycopy(publicKey, 4, mod, 0, modLength);
    // Decode public key exponent
    int expLength = (publicKey[modLength + 4] & 0xFF) | ((publicKey[modLength + 5] & 0xFF) << 8) | ((publicKey[modLength + 6] & 0xFF) << 16) | ((publicKey[modLength + 7] & 0xFF) << 24);
    byte[] exp = new byte[expLength];
    System.arraycopy(publicKey, modLength + 8, exp, 0, expLength);
    // Create key specification from decoded modulus and exponent
    BigInteger modulus = new BigInteger(mod);
    BigInteger exponent = new BigInteger(exp);
    // The leading zero byte that toByteArray adds when a modulus has its top bit set keeps
    // BigInteger from reading it as negative.
    RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
    // Get key object from key factory and key specification
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    RSAPublicKey decodedPublicKey = (RSAPublicKey)keyFactory.generatePublic(publicKeySpec);
    // Done!
    return decodedPublicKey;
  }

  public static byte[] encodePublicKey(RSAPublicKey publicKey) {
    // toByteArray gives minimal two's-complement bytes. A 2048-bit modulus yields 257 bytes with a
    // leading zero, and exponent 65537 yields 01 00 01.
    byte[] mod = publicKey.getModulus().toByteArray();
    byte[] exp = publicKey.getPublicExponent().toByteArray();
    // Store modulus length and exponent length
    int modLength = mod.length;
    int expLength = exp.length;
    // The total is both 4-byte headers plus the two parts. For the example above that is 4 + 257 +
    // 4 + 3 = 268 bytes, and 257 is stored as 01 01 00 00.
    byte[] encodedPublicKey = new byte[4 + modLength + 4 + expLength];
    encodedPublicKey[0] = (byte)(modLength & 0xFF);
    encodedPublicKey[1] = (byte)((modLength >> 8) & 0xFF);
    encodedPublicKey[2] = (byte)((modLength >> 16) & 0xFF);
    encodedPublicKey[3] = (byte)((modLength >> 24) & 0xFF);
    System.arraycopy(mod, 0, encodedPublicKey, 4, modLength);
    // The exponent header starts right after the modulus bytes, the same offset decodePublicKey
    // reads it from.
    encodedPublicKey[modLength + 4] = (byte)(expLength & 0xFF);
    encodedPublicKey[modLength + 5] = (byte)((expLength >> 8) & 0xFF);
    encodedPublicKey[modLength + 6] = (byte)((expLength >> 16) & 0xFF);
    encodedPublicKey[modLength + 7] = (byte)((expLength >> 24) & 0xFF);
    System.arraycopy(exp, 0, encodedPublicKey, modLength + 8, expLength);
    return encodedPublicKey;
  }
}
