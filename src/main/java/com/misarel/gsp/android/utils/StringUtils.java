/*
 * Small conversions between strings and bytes: UTF-8 both ways, lowercase hex, base64 decoding and
 * URL decoding.
 */
package com.misarel.gsp.android.utils;

import android.util.Base64;

import com.misarel.gsp.android.exception.GspFormatException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static String hexEncode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The 0xff mask turns a signed byte into 0–255, so -1 prints as ff rather than
            // ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] getUtf8Bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String stringForUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Android's decoder signals malformed input with IllegalArgumentException. It is rethrown as
     * the checked GspFormatException, so callers must handle bad data.
     */
    public static byte[] base64Decode(String s) throws GspFormatException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GspFormatException("Bad base64 data: " + e.getMessage());
        }
    }

    public static String urlDecodeUtf8(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not reached; wrapping keeps the method
            // free of a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
