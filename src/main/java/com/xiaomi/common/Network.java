package com.xiaomi.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miui.miuibbs.utility.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class Network {
    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    public static String downloadXml(Context context, URL url) throws IOException {
        return downloadXml(context, url, null, null, null);
    }

    /**
     * GETs the url and returns the body as UTF-8 text, or null when the server answers with a
     * status other than 200.
     *
     * @param userAgent the User-Agent header, or null for the default
     * @param cookie the Cookie header, or null for none
     * @param headers further request headers, or null
     */
    public static String downloadXml(Context context, URL url, String userAgent, String cookie,
            Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            if (!Strings.isNullOrEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (!Strings.isNullOrEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return Util.readStream(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
