/*
 * Hashes a string's UTF-8 bytes with MD5 and returns part of the lowercase hex digest.
 */
package com.ixterix.read.utils;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * The middle 16 hex characters of the 32-character MD5 of str.
     */
    public static String strToMd5By16(String str) {
        // Takes characters 8 to 23 of the 32-character hex string, so the result is always 16
        // characters long.
        return strToMd5By32(str).substring(8, 24);
    }

    private static String strToMd5By32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0 to 255, and %02x pads each to two
                // digits, so 16 digest bytes give exactly 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
