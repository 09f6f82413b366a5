/*
 * Answers app properties looked up by string key, one key per branch: feature switches, a device
 * hash, network type, locale, the app's fixed version, and the system build type. Any key not
 * listed returns null.
 */
package com.miui.miuibbs.util;

import android.content.Context;

import com.miui.miuibbs.utility.ConnectivityReceiver;
import com.miui.miuibbs.utility.DeviceManager;

import java.util.Locale;

import miui.os.Build;

/**
 * Miuibbs application property provider
 */
public class ApplicationProperties {
    public static String get(Context context, String key) {
        String value = null;
        if ("miuibbs.app.search".equals(key)) {
            // Search is always reported as enabled.
            value = Boolean.TRUE.toString();
        } else if ("miuibbs.app.ad.threadList".equals(key)) {
            // Thread-list ads count as enabled until the preference is set to false.
            value = String.valueOf(PreferencesUtil.getDefaultPreferences(context)
                    .getBoolean("enable_thread_list_ad", true));
        } else if ("miuibbs.app.imeimd5".equals(key)) {
            value = DeviceManager.getInstance(context).getImeiMd5();
        } else if ("miuibbs.app.network".equals(key)) {
            value = ConnectivityReceiver.getNetworkType(context);
        } else if ("miuibbs.app.language".equals(key)) {
            value = Locale.getDefault().getLanguage();
        } else if ("miuibbs.app.country".equals(key)) {
            value = Locale.getDefault().getCountry();
        } else if ("miuibbs.app.versionName".equals(key)) {
            // Version name and code are fixed literals, not read from the package manager.
            value = "2.8.2";
        } else if ("miuibbs.app.versionCode".equals(key)) {
            value = String.valueOf(282);
        } else if ("miuibbs.app.buildVersion".equals(key)) {
            // Alpha is tested before development, so a build with both flags reports alpha.
            if (Build.IS_ALPHA_BUILD) {
                value = "alpha";
            } else if (Build.IS_DEVELOPMENT_VERSION) {
                value = "development";
            } else {
                value = "stable";
            }
        }
        return value;
    }
}
