// Stand-in for the JD Kepler SDK's KeplerApiManager: the SDK is not present, init reports failure and pages are not opened; no network.
package com.kepler.jd.login;

import android.content.Context;
import android.util.Log;

import com.kepler.jd.Listener.AsyncInitListener;

public class KeplerApiManager {
    private static final String TAG = "KeplerApiManager";

    private static final KeplerApiManager sInstance = new KeplerApiManager();

    public static void asyncInitSdk(Context context, String appKey, String appSecret, AsyncInitListener listener) {
        Log.i(TAG, "JD SDK not available");
        listener.onFailure();
    }

    public static KeplerApiManager getWebViewService() {
        return sInstance;
    }

    public void openWebViewPage(String params) {
        Log.i(TAG, "JD SDK not available, page not opened: " + params);
    }
}
