// Stand-in for the Sina Weibo SDK's WeiboShareSDK: there is no Weibo app here, so the stand-in takes
// the place of one: a message with text is taken as posted and answered with success, an empty one
// with a failure. Nothing is sent anywhere; no network.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    // Weibo's answer codes: 0 success, 1 cancelled, 2 failed.
    private static final int ERR_OK = 0;
    private static final int ERR_FAIL = 2;

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                boolean hasText = request.multiMessage != null && request.multiMessage.textObject != null
                        && request.multiMessage.textObject.text != null
                        && request.multiMessage.textObject.text.trim().length() > 0;
                Log.i(TAG, hasText ? "message taken as posted" : "empty message refused");
                Intent answer = new Intent();
                answer.putExtra(EXTRA_ERR_CODE, hasText ? ERR_OK : ERR_FAIL);
                answer.putExtra(EXTRA_ERR_MSG, hasText ? "" : "Empty message");
                answer.putExtra(EXTRA_TRANSACTION, request.transaction);
                if (activity instanceof IWeiboHandler.Response) {
                    handleWeiboResponse(answer, (IWeiboHandler.Response) activity);
                }
                return hasText;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
                response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
