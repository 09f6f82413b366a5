// Stand-in for the Alibaba Baichuan SDK's AlibabaSDK: the shop SDK is not present, so init reports failure; no network.
package com.alibaba.sdk.android;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.TradeService;

public class AlibabaSDK {
    private static final String TAG = "AlibabaSDK";

    private static final LoginService sLoginService = new LoginService();
    private static final TradeService sTradeService = new TradeService();

    public static void turnOnDebug() {
    }

    public static void setProperty(String group, String key, String value) {
    }

    /**
     * Unlike the real SDK, which initialises in the background, this stub calls onFailure at once,
     * before asyncInit returns.
     */
    public static void asyncInit(Context context, InitResultCallback callback) {
        Log.i(TAG, "shop SDK not available");
        callback.onFailure(ResultCode.SDK_NOT_AVAILABLE.code, ResultCode.SDK_NOT_AVAILABLE.message);
    }

    public static <T> T getService(Class<T> type) {
        if (type == LoginService.class) {
            return type.cast(sLoginService);
        }
        if (type == TradeService.class) {
            return type.cast(sTradeService);
        }
        return null;
    }
}
