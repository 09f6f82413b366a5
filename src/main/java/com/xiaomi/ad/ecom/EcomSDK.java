/*
 * Starts the Alibaba SDK from an application context and reads the logged-in Taobao user from its
 * LoginService. Unlike Common.initialize, this initialize does not start the Kepler SDK; both turn
 * on SDK debug logging.
 */
package com.xiaomi.ad.ecom;

import android.content.Context;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;
import com.xiaomi.ad.ecom.util.MLog;

import java.util.Map;

public class EcomSDK {
    private static final String TAG = "EcomSDK";

    /**
     * Returns before the SDK is ready; success or failure is only logged.
     */
    public static void initialize(Context applicationContext) {
        //打开调试日志
        AlibabaSDK.turnOnDebug();
        AlibabaSDK.setProperty("ut", "enableDebug", "true");
        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                MLog.w(TAG, "淘宝sdk初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                MLog.e(TAG, "淘宝sdk初始化异常");
            }
        });
    }

    /**
     * 获取阿里用户id
     */
    public static String getHashedTaobaoUserId() {
        // Returns the session's user id unchanged when the session is logged in, and null
        // otherwise.
        String loginId = null;
        // 获取登录服务
        LoginService loginService = AlibabaSDK.getService(LoginService.class);

        // 获取登录用户信息
        Session session = loginService.getSession();
        if (session!=null && session.isLogin()) {
            // The session dump runs only when DEBUG_MODE equals "release", ignoring case. It logs
            // every otherInfo entry plus the user's nick and avatar URL.
            if("release".equalsIgnoreCase(Common.DEBUG_MODE)) {
                User user = session.getUser();
                Map<String, Object> map = session.getOtherInfo();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        MLog.d(TAG, "session.otherInfo key:" + entry.getKey() + ",value:" + entry.getValue());
                    }
                } else {
                    MLog.d(TAG, "session.otherInfo is null");
                }

                String sessionLog = "UserId=" + session.getUserId() +
                        ",UserNick=" + user.nick +
                        ",UserAva=" + user.avatarUrl;
                MLog.d(TAG, sessionLog);
            }

            loginId = session.getUserId();
        }

        return loginId;
    }
}
