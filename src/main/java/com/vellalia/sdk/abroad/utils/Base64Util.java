/*
 * Converts between bytes and Base64 text through Android's Base64, using NO_WRAP in both
 * directions.
 */
package com.vellalia.sdk.abroad.utils;

import android.util.Base64;

/**
 * Base64 without line breaks
 */
public class Base64Util {
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String data) {
        // Android's decoder throws IllegalArgumentException on malformed input.
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
