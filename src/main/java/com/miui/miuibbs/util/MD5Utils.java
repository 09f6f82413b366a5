package com.miui.miuibbs.util;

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
        return text == null ? null : HashUtils.getMD5(text);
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
