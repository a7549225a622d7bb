/*
 * Hashes a string with MD5 and returns the digest as hex.
 */
package cn.zalvotec.base.utils;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a UTF-8 string.
 */
public class Md5Util {

    public static String encode(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking gives 0..255 so negative bytes do not print as ffffffxx; each byte gives
                // two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null text, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
