/*
 * Obscures digit strings by swapping their two halves and mapping each digit to a letter through a
 * fixed table, and decode reverses this. encode rejects input that is not all digits by returning
 * null. decode assumes letters from the same table and an encoded length equal to the original
 * length.
 */
package com.xiaomi.ad.ecom.util;

import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * base on a simple replacement algorithm to decode or encode numeric strings.
 */
public class EQCoder {
    private static final String TAG = "EQCoder";

    /**
     * decodeDict must stay the exact inverse of this table, or decode will not restore what encode
     * produced.
     */
    private static final Map<String, String> encodeDict = new HashMap<String, String>() {{
        put("0", "Y");
        put("1", "G");
        put("2", "E");
        put("3", "Q");
        put("4", "R");
        put("5", "W");
        put("6", "P");
        put("7", "A");
        put("8", "T");
        put("9", "V");
    }};

    private static final Map<String, String> decodeDict = new HashMap<String, String>() {{
        put("Y", "0");
        put("G", "1");
        put("E", "2");
        put("Q", "3");
        put("R", "4");
        put("W", "5");
        put("P", "6");
        put("A", "7");
        put("T", "8");
        put("V", "9");
    }};

    /**
     * we only encode numeric content.
     * @return when input is a numeric string return true, otherwise return false.
     */
    private static boolean isNumericString(String input) {
        if (input == null) {
            MLog.w(TAG, "input string is null");
            return false;
        }
        // An empty string passes this check, since the loop has nothing to test.
        for (int i = input.length(); --i >= 0; ) {
            if (!Character.isDigit(input.charAt(i))) {
                MLog.d(TAG, "input string is not numeric "+input);
                return false;
            }
        }
        return true;
    }

    /**
     * put backward string in front, put forward string backwards
     */
    public static String encode(String origin) {

        if (!isNumericString(origin)) {
            origin = null;
        } else if (!StringUtils.isEmpty(origin)) {
            StringBuilder sb = new StringBuilder();

            int len = origin.length();
            // For an odd length the second half is the longer one. With 12345, mid is 2, first is
            // 12 and second is 345, and the output is the codes for 3, 4, 5 followed by those for
            // 1, 2.
            int mid = (len / 2);
            String first = origin.substring(0, mid);
            String second = origin.substring(mid, len);
            for (int i = 0; i < second.length(); i++) {
                sb.append(encodeDict.get(String.valueOf(second.charAt(i))));
            }
            for (int j = 0; j < first.length(); j++) {
                sb.append(encodeDict.get(String.valueOf(first.charAt(j))));
            }
            String encoded = sb.toString();
            MLog.d(TAG, "origin:"+origin+"encoded:"+encoded);
            origin = encoded;
        }
        return origin;
    }

    public static String decode(String encoded) {
        // Input that StringUtils.isEmpty reports as empty is returned as given.
        if (!StringUtils.isEmpty(encoded)) {
            StringBuilder sb = new StringBuilder();

            int len = encoded.length();
            int mid = (len / 2);
            // The longer part now sits at the front, so the split point moves up by the remainder.
            // An encoded length of 5 splits into 3 and 2, and decoding emits the last 2 letters,
            // then the first 3, restoring 12345.
            int remider = len % 2;

            String first = encoded.substring(0, mid+remider);
            String second = encoded.substring(mid+remider, len);
            for (int i = 0; i < second.length(); i++) {
                sb.append(decodeDict.get(String.valueOf(second.charAt(i))));
            }
            for (int j = 0; j < first.length(); j++) {
                sb.append(decodeDict.get(String.valueOf(first.charAt(j))));
            }
            String decoded = sb.toString();
            MLog.d(TAG, "encoded:"+encoded+"decoded:"+decoded);
            encoded = decoded;
        }
        return encoded;
    }
}
