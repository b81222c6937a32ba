/*
 * Hashes a string with MessageDigest and spells the 16-byte digest as 32 hex characters.
 */
package com.prilavio.acr.utis;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of the UTF-8 bytes, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
 * The lookup server must hash the same way to check the stamp.
 */
public class MD5 {

    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // High nibble first, then low. Masking with 0xf undoes the sign of negative bytes,
                // so byte 0x90 gives "9" and "0", and a byte below 0x10 keeps its leading zero.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty on failure; callers treat an empty stamp or uid as missing.
        return "";
    }
}
