package com.miui.miuibbs.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties, which the SDK hides, through reflection.
 */
public class SystemProperties {

    /**
     * The property's value, or null when it is unset or cannot be read.
     */
    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String value = (String) method.invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }
}
