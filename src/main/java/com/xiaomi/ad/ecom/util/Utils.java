/*
 * Small helpers: MD5 hashing of strings or bytes to 32 hex digits, and a device identifier cached
 * in a static field and in shared preferences. Also its MD5 form, and the name of the first
 * account of one fixed account type.
 */
package com.xiaomi.ad.ecom.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Small util functions
 */
public class Utils {
    private static final String TAG = "Utils";

    private static final String PREF_FILE = "ecomutil";
    private static final String KEY_IMEI = "imei";

    private static String IMEI = "";

    /** Cookie key value joiner */
    public static final String CookieKVJoiner = "=";

    public static String getMd5(String value) {
        // Null is hashed as the empty string, so the result is the MD5 of no bytes rather than a
        // failure.
        if (value == null) {
            value = "";
        }

        String md5Str = getMd5(value.getBytes()).toLowerCase();
        MLog.d(TAG, "raw string: " + value + ", hashed md5 string: " + md5Str);
        return md5Str;
    }

    public static String getMd5(byte[] data) {
        String hashString = "";
        try {
            MessageDigest lDigest = MessageDigest.getInstance("MD5");
            lDigest.update(data);
            BigInteger lHashInt = new BigInteger(1, lDigest.digest());
            // Signum 1 reads the digest as a positive number, and the zero-padded width of 32
            // keeps leading zero bytes, so a digest starting 0x0F prints as 0F, not F. The upper
            // case produced here is lowered by the String overload.
            hashString = String.format("%1$032X", lHashInt);
        } catch (Exception e) {
            MLog.e(TAG, "getMd5 exception: ", e);
        }

        return hashString;
    }

    public static String getIMEI(Context context) {
        // Looks in the static field first, then in preferences, then asks TelephonyManager. Only a
        // non-empty id is saved, so a failed lookup is tried again on the next call. The result
        // can be null when neither the preferences nor the device supply an id.
        if (TextUtils.isEmpty(IMEI)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            IMEI = sp.getString(KEY_IMEI, null);
            if (TextUtils.isEmpty(IMEI)) {
                try {
                    TelephonyManager tm = (TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE);
                    IMEI = tm.getDeviceId();
                    MLog.d(TAG, "IMEI string: " + IMEI);
                    if (!TextUtils.isEmpty(IMEI)) sp.edit().putString(KEY_IMEI, IMEI).apply();
                } catch (Exception e) {
                    MLog.w(TAG, "getDeviceId failed!");
                    e.printStackTrace();
                }
            }
        }

        return IMEI;
    }

    public static String getHashedImei(Context context) {
        String imei = getIMEI(context);
        // An empty or null id yields the literal text null instead of a hash.
        return (!TextUtils.isEmpty(imei)) ? getMd5(imei) : "null";
    }

    public static String getXiaomiId(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.xiaomi");
        String xiaomiId = "";
        // Only the first matching account is used; with none, the result is an empty string.
        if (accounts != null && accounts.length > 0) {
            xiaomiId = accounts[0].name;
        }

        return xiaomiId;
    }
}
