/*
 * Keeps a process-wide cache of whether a network is connected and whether the active one is
 * metered. The values are read from the system only in the constructor and in the update methods;
 * the getters return the cached flags. The application context is held through a SoftReference; if
 * it has been cleared, an update resets the singleton so that the next getInstance builds a new
 * one. updateIsNetworkConnectedAndListener also posts a "net_status_change" event.
 */
package com.miui.miuibbs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.utility.Util;

import java.lang.ref.SoftReference;

public class NetWorkStatusManager {

    public static final String STATUS_NETWORK_CONNECTED = "connected";
    public static final String STATUS_NETWORK_DISCONNECTED = "disconnected";

    private static NetWorkStatusManager sInstance = null;
    private SoftReference<Context> mContextRef;

    /**
     * Stale until updateIsNetworkConnected runs again.
     */
    private boolean mIsNetworkConnected;

    private boolean mIsActiveNetworkMetered;


    private NetWorkStatusManager() {
        Context context = BbsApplication.getContext();
        mContextRef = new SoftReference<Context>(context);

        // Both flags are filled before getInstance returns, so the getters are valid on first use.
        updateIsActiveNetworkMetered();
        updateIsNetworkConnected();
    }

    /**
     * Creates the instance on first call and again after an update has reset it.
     */
    public static NetWorkStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkStatusManager();
        }
        return sInstance;
    }

    public boolean isNetworkConnected() {
        return mIsNetworkConnected;
    }

    public boolean isNotNetworkConnected() {
        return !mIsNetworkConnected;
    }

    public boolean isActiveNetworkMetered() {
        return mIsActiveNetworkMetered;
    }

    public void updateIsNetworkConnected() {
        // A cleared context drops the singleton but leaves this instance's last value in place.
        if (mContextRef.get() == null) {
            sInstance = null;
            return;
        }

        ConnectivityManager tConnectivity = (ConnectivityManager) mContextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (tConnectivity == null) {
            mIsNetworkConnected = false;
        } else {
            NetworkInfo tInfo = tConnectivity.getActiveNetworkInfo();
            // Connected only with an active network that reports isConnected and state CONNECTED;
            // no active network, or no ConnectivityManager, gives false.
            if (tInfo != null && tInfo.isConnected() && tInfo.getState() == NetworkInfo.State.CONNECTED) {
                mIsNetworkConnected = true;
            } else {
                mIsNetworkConnected = false;
            }
        }

    }

    public void updateIsActiveNetworkMetered() {
        if (mContextRef.get() == null) {
            sInstance = null;
        } else {
            mIsActiveNetworkMetered = Util.isActiveNetworkMetered(mContextRef.get());
        }
    }

    /**
     * Refreshes the flag before posting, so the event always matches isNetworkConnected.
     */
    public void updateIsNetworkConnectedAndListener() {
        updateIsNetworkConnected();
        sendNetworkStatusMessage(mIsNetworkConnected ? STATUS_NETWORK_CONNECTED : STATUS_NETWORK_DISCONNECTED);
    }

    private void sendNetworkStatusMessage(String status) {
        // Listeners get param "net_status" set to "connected" or "disconnected".
        IntentResultEvent tIntentResultEvent = new IntentResultEvent("net_status_change");
        tIntentResultEvent.addParam("net_status", status);
        IntentMessageManager.getInstance().postMessage(tIntentResultEvent);
    }
}
