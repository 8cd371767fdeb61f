/*
 * Computes an HMAC-SHA1 of a string under a key and returns the result as lowercase hex.
 */
package com.calvifen.marmiton.base.helper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptHelper {

    private final static char[] hexArray = "0123456789abcdef".toCharArray();

    public static String hmacSha1(String value, String key)
        throws InvalidKeyException, NoSuchAlgorithmException {

        String type = "HmacSHA1";
        // Both strings are turned into bytes with the platform default charset, so the MAC of
        // non-ASCII text depends on that charset.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);
        byte[] bytes = mac.doFinal(value.getBytes());
        // The 20-byte SHA-1 MAC becomes 40 hex characters.
        return bytesToHex(bytes);
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0 to 255. Byte 0xA7 gives v = 167,
            // whose high nibble 10 maps to 'a' and low nibble 7 maps to '7'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
