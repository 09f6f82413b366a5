/*
 * Classifies the active network as none, wifi or mobile and keeps the result in a static field
 * shared by all instances. A receiver registered with getFilter() reads the type again on each
 * connectivity broadcast and calls its listener's disconnected or connected method.
 * getNetworkType() without a context returns only that kept value, which stays "none" until a read
 * that takes a context has run.
 */
package com.miui.miuibbs.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a listener when the network comes and goes, and names the current network type.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";

    /**
     * The type last seen by getNetworkType(Context) or a connectivity broadcast.
     */
    private static String sNetworkType = TYPE_NONE;

    public interface Listener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    private Listener mListener;

    public ConnectivityReceiver(Listener listener) {
        mListener = listener;
    }

    public static IntentFilter getFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This read also refreshes the static value, so getNetworkType() stays current while a
        // receiver is registered, even one with a null listener.
        String type = getNetworkType(context);
        if (mListener != null) {
            // The listener hears every broadcast, not only changes: a switch from wifi to mobile
            // calls onNetworkConnected again.
            if (TYPE_NONE.equals(type)) {
                mListener.onNetworkDisconnected();
            } else {
                mListener.onNetworkConnected();
            }
        }
    }

    public static String getNetworkType() {
        return sNetworkType;
    }

    /**
     * "wifi", "mobile" or "none" when nothing is connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            sNetworkType = TYPE_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            sNetworkType = TYPE_WIFI;
        } else {
            // Any connected type other than wifi, such as ethernet, is reported as mobile.
            sNetworkType = TYPE_MOBILE;
        }
        return sNetworkType;
    }
}
