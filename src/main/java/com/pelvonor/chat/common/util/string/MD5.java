/*
 * Hashes a byte array with MessageDigest and writes each digest byte as two hex digits, rethrowing
 * any failure as an unchecked exception.
 */
package com.pelvonor.chat.common.util.string;

import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class MD5 {

    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xF drops the sign extension: byte 0xA5 shifts to -6, which masks
                // to 10 and gives 'a'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
