// Stand-in for the Alibaba Baichuan SDK's TradeService: no shop page can be shown, the callback gets a failure; no network.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.Page;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public class TradeService {
    private static final String TAG = "TradeService";

    public void show(Page page, TaokeParams taokeParams, Activity activity,
            TaeWebViewUiSettings settings, TradeProcessCallback callback) {
        Log.i(TAG, "shop SDK not available, page not shown: " + page.getUrl());
        callback.onFailure(ResultCode.SDK_NOT_AVAILABLE.code, ResultCode.SDK_NOT_AVAILABLE.message);
    }
}
