package com.miui.miuibbs.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 keys for request caches.
 */
public class MD5Utils {

    /**
     * Hex MD5 of the string's bytes in the platform charset.
     */
    public static String toMD5(String text) {
        return text == null ? null : digest(text.getBytes());
    }

    public static String toUTF8MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return digest(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String digest(byte[] bytes) {
        try {
            return HashUtils.byteToHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
