/*
 * Turns a shared secret into a key and salt for PBEWithMD5AndDES with 20 iterations, and uses them
 * to encrypt and decrypt password strings. It also offers separate password-strength checks.
 * encrypt and decrypt both call deriveKey and then deriveSalt on its result, so the same secret
 * always yields the same key and salt. Both wrap any checked exception in a RuntimeException. The
 * has* predicates and md5Mix stand alone and share no state.
 */
package com.fennoza.utils.crypto;

import com.fennoza.utils.random.Base64Decoder;
import com.fennoza.utils.random.ByteEncoder;
import com.fennoza.utils.random.MersenneTwister;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {
  public static String encrypt(String secret, String clearText) {
    try {
      // The key must come before the salt because the salt generator is seeded from the key's
      // first four characters.
      char[] key = deriveKey(secret);
      byte[] salt = deriveSalt(key);
      return encryptWithKey(clearText, salt, key);
    } catch (Exception e) {
      throw new RuntimeException("Got the following exception while encrypting password: ", e);
    }
  }

  private static String encryptWithKey(String clearText, byte[] salt, char[] key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // The salt and iteration count must match those given in decryptWithKey, or decryption of this
    // output fails.
    PBEKeySpec pbeKeySpec = new PBEKeySpec(key, salt, 20);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
    SecretKey pbeKey = keyFactory.generateSecret(pbeKeySpec);
    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
    Cipher pbeCipher = Cipher.getInstance(pbeKey.getAlgorithm());
    pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
    // Clear text is encoded as UTF-8 before encryption, matching the UTF-8 decoding in
    // decryptWithKey.
    byte[] ciphertext = pbeCipher.doFinal(clearText.getBytes("UTF8"));
    return new ByteEncoder().encode(ciphertext);
  }

  public static boolean hasUpperCase(String key) {
    boolean hasUpperCase = false;
    // Stops at the first uppercase character; an empty string returns false.
    for (char c : key.toCharArray()) {
      if (Character.isUpperCase(c)) {
        hasUpperCase = true;
        break;
      }
    }
    return hasUpperCase;
  }

  public static boolean hasMinLength(String key, int minLength) {
    return key.length() >= minLength;
  }

  // True if any character is neither a letter nor a digit.
  public static boolean hasSpecialChar(String key) {
    // Letters count only in the uppercase and lowercase categories, while isDigit accepts any
    // Unicode digit. So "abc1" gives false, "a_b" gives true at '_', and titlecase or other letter
    // categories also count as special.
    for (char c : key.toCharArray()) {
      if (Character.getType(c) == Character.UPPERCASE_LETTER ||
          Character.getType(c) == Character.LOWERCASE_LETTER ||
          Character.isDigit(c))
        continue;
      else
        return true;
    }
    return false;
  }

  public static boolean hasDigit(String key) {
    boolean hasDigit = false;
    for (char c : key.toCharArray()) {
      if (Character.isDigit(c)) {
        hasDigit = true;
        break;
      }
    }
    return hasDigit;
  }

  /**
   * Hashes A, XORs that digest with B over the longer of the two lengths, cycling the shorter one,
   * then hashes the mix. It returns null if either input is null. Example: a 16-byte digest and a
   * 4-byte B give R[5] = A_md[5] ^ B[1], and the result is again 16 bytes.
   */
  public static byte[] md5Mix(byte[] A, byte[] B) throws NoSuchAlgorithmException {
    if (A == null || B == null)
      return null;
    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] A_md = md.digest(A);
    byte[] R = new byte[A_md.length > B.length ? A_md.length : B.length];
    for (int ii = 0; ii < R.length; ++ii)
      R[ii] = (byte)(A_md[ii % A_md.length] ^ B[ii % B.length]);
    // digest(A) already reset md, so this second digest covers only R.
    return md.digest(R);
  }

  private static byte[] deriveSalt(char[] key) {
    // Rejects keys under four characters because the seed reads key[0] through key[3].
    if (key.length < 4)
      throw new RuntimeException("Key provide to salt generator is too short: " + key.length);
    MersenneTwister mersenneTwister = new MersenneTwister();
    mersenneTwister.setSeed(key[0] & key[1] << 8 & key[2] << 16 & key[3] << 24);
    byte[] salt = new byte[8];
    // Each salt byte keeps only the low 8 bits of one generator value, filling the 8-byte salt
    // passed to the PBE specs.
    for (int ii = 0; ii < salt.length; ++ii)
      salt[ii] = (byte)mersenneTwister.nextShort();
    return salt;
  }

  public static String decrypt(String secret, String encryptedText) {
    // A null or empty secret or text returns null without attempting decryption, whereas encrypt
    // has no such check.
    if (secret == null || secret.equals("") || encryptedText == null || encryptedText.equals(""))
      return null;
    String clearText = null;
    try {
      char[] key = deriveKey(secret);
      byte[] salt = deriveSalt(key);
      clearText = decryptWithKey(encryptedText, salt, key);
    } catch (Exception e) {
      throw new RuntimeException("Got the following exception while decrypting password: " + e, e);
    }
    return clearText;
  }

  private static String decryptWithKey(String encryptedText, byte[] salt, char[] key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    PBEKeySpec pbeKeySpec = new PBEKeySpec(key, salt, 20);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
    SecretKey pbeKey = keyFactory.generateSecret(pbeKeySpec);
    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
    Cipher pbeCipher = Cipher.getInstance(pbeKey.getAlgorithm());
    pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
    // The input is read as Base64. A wrong secret usually makes doFinal throw BadPaddingException,
    // which decrypt rethrows as a RuntimeException.
    byte[] plaintext = pbeCipher.doFinal(new Base64Decoder().decode(encryptedText));
    return new String(plaintext, "UTF8");
  }

  // Builds a 64-char printable ASCII key from a generator seeded with the secret's byte sum.
  private static char[] deriveKey(String secret) throws UnsupportedEncodingException {
    MersenneTwister mersenneTwister = new MersenneTwister();
    byte[] s = secret.getBytes("UTF8");
    int hashNbr = 0;
    // Bytes are signed, so the UTF-8 bytes of non-ASCII characters are negative and lower the sum.
    // For example "ab" sums to 97 + 98 = 195. Only the sum seeds the generator, so "ba" yields the
    // same key.
    for (int ii = 0; ii < s.length; ++ii) {
      hashNbr += s[ii];
    }
    mersenneTwister.setSeed(hashNbr);
    char[] key = new char[64];
    for (int ii = 0; ii < key.length; ++ii) {
      char c;
      // Values are redrawn until the char falls in printable ASCII 32 to 126, so the number of
      // draws per character varies.
      do {
        c = (char)mersenneTwister.nextShort();
      } while (c < 32 || c > 126);
      key[ii] = c;
    }
    return key;
  }
}
