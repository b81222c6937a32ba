/*
 * Turns the lookup server's encoded answer back into text, never returning null.
 */
package com.prilavio.acr.utis;

import android.util.Base64;

/**
 * Decodes the body of the number-lookup response: standard Base64 (RFC 4648) of UTF-8 JSON.
 */
public class HappyBase64 {

    /**
     * Returns "" for null or malformed input, which the caller treats as no result.
     */
    public static String happy_base64_decode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // trim removes a trailing line break; bad input throws IllegalArgumentException, which
            // is caught below.
            byte[] bytes = Base64.decode(str.trim(), Base64.DEFAULT);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
