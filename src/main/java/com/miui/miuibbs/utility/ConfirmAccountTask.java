/*
 * Confirms the signed-in account and refreshes the forum profile. The constructor builds a
 * bottom-anchored progress dialog for a few activity types, and onPreExecute shows it. When an
 * auth token exists, doInBackground hands the account cookies to the callback and queues a
 * user-info request on the application's Volley queue. onResponse parses the reply with Gson and
 * either saves the profile and posts a login event or routes to a failure or no-forum-account
 * callback, while network errors go to onLoginFailed. Context, dialog and callback are held
 * softly, and each step re-checks cancellation and that an activity context is still available
 * before using it.
 */
package com.miui.miuibbs.utility;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.activity.AppCompatBaseActivity;
import com.miui.miuibbs.activity.CommonWebViewActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.activity.ActionMiddleActivity;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.xiaomi.passport.widget.ProgressDialog;

import java.lang.ref.SoftReference;
import java.util.Map;

public class ConfirmAccountTask extends AsyncTask<Object, Void, Object> implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Milliseconds between onPostExecute and the dismissal of the progress dialog.
     */
    public static final int DELAY_MILLIS = 1000;
    /**
     * Value placed under the "login" parameter of the event posted after a successful profile
     * update.
     */
    public static final String KEY_LOGIN_IN = "login_in";
    /**
     * Soft references let the context, dialog and callback be reclaimed while the task or its
     * queued request is pending, so every use re-reads get() and tolerates null.
     */
    private SoftReference<Context> mContext;
    private RequestQueue mQueue;
    private SoftReference<ProgressDialog> mProgressDialog;
    private SoftReference<SimpleMyInfoCallback> mCallback;

    public ConfirmAccountTask(Context context, SimpleMyInfoCallback callback) {
        // The cast requires the context's application object to be a BbsApplication, and the
        // shared request queue taken from it keeps serving the request after this task's own steps
        // finish.
        mQueue = ((BbsApplication) context.getApplicationContext()).getQueue();
        mContext = new SoftReference<>(context);
        mCallback = new SoftReference<>(callback);
        if (mContext.get() == null) {
            mProgressDialog = null;
        } else {
            // Only these three activity types get a dialog; for any other context mProgressDialog
            // stays null and both the show and dismiss steps skip it.
            if ((mContext.get() instanceof AppCompatBaseActivity)
                    || (mContext.get() instanceof ActionMiddleActivity)
                    || (mContext.get() instanceof CommonWebViewActivity)) {
                mProgressDialog = new SoftReference<>(new ProgressDialog(mContext.get(), R.style.ProgressDialog));
                if (mProgressDialog.get() != null) {
                    mProgressDialog.get().setMessage(mContext.get().getString(R.string.sync_account_info));
                    mProgressDialog.get().getWindow().setGravity(Gravity.BOTTOM);
                    mProgressDialog.get().getWindow().setWindowAnimations(R.style.AlertDialogStyle);
                    mProgressDialog.get().setIndeterminate(true);
                }
            } else {
                mProgressDialog = null;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, and shows the dialog only if the task is
        // not cancelled and the context is present and, for an activity, still available.
        if (!isCancelled() && mContext.get() != null
                && (!(mContext.get() instanceof Activity)
                || Util.isActivityAvailable((Activity) mContext.get()))) {
            if (mProgressDialog != null && mProgressDialog.get() != null) {
                if ((mContext.get() instanceof AppCompatBaseActivity)
                        || (mContext.get() instanceof ActionMiddleActivity)
                        || (mContext.get() instanceof CommonWebViewActivity))
                    mProgressDialog.get().show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (!isCancelled() && mContext.get() != null
                && (!(mContext.get() instanceof Activity)
                || Util.isActivityAvailable((Activity) mContext.get()))) {
            BbsAccountManager tBbsAccountManager = BbsAccountManager.getInstance();
            Map<String, String> tCookies = tBbsAccountManager.getXiaomiAccountCookie();
            // Without an auth token no request is queued, so neither onResponse nor
            // onErrorResponse runs and the callback hears nothing.
            if (tBbsAccountManager.getAuthToken() != null) {
                // Called on the background thread before the request is sent, with the same cookie
                // map that is attached to the request.
                if (mCallback.get() != null)
                    mCallback.get().onLoginSuccess(tCookies);
                // This task is both success and error listener, so the result of the user-path
                // request arrives in onResponse or onErrorResponse.
                AutoReceiveTaskRewardRequest tCookieReq = new AutoReceiveTaskRewardRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_USER)).toString(), tCookies, this, this);
                mQueue.add(tCookieReq);
            }
        }
        // Returns as soon as the request is queued, so onPostExecute does not wait for the network
        // reply.
        return null;
    }

    /**
     * 请求后台刷新用户信息
     *
     * @param response
     */
    @Override
    public void onResponse(String response) {
        if (!isCancelled() && mContext.get() != null
                && (!(mContext.get() instanceof Activity)
                || Util.isActivityAvailable((Activity) mContext.get()))) {
            try {
                MyInfo tMyInfo = new Gson().fromJson(response, MyInfo.class);
                // A profile counts as loaded only when it has a username; it is then tagged with
                // the device account name and saved through the account manager, but with no
                // device account the reply is dropped without any callback.
                if (tMyInfo != null && tMyInfo.getUsername() != null) {
                    BbsAccountManager tManager = BbsAccountManager.getInstance();
                    Account tAccount = tManager.getXiaomiAccount();
                    if (tAccount != null) {
                        tMyInfo.setXiaomiAccount(tAccount.name);
                        tManager.updateAccountInfo(tMyInfo);
                        tManager.updateMyInfo(tMyInfo);
                        if (mCallback.get() != null) {
                            mCallback.get().onResponseSuccess();
                            // The login event is posted only while the callback is still
                            // referenced, right after onResponseSuccess.
                            postMessageOnLoginSuccess();
                        }
                    }
                } else if (mCallback.get() != null) {
                    // Without a username, an error of "1" passes the server's description on as
                    // failure text; any other reply, including a null parse result, is treated as
                    // having no forum account.
                    if (tMyInfo != null && "1".equals(tMyInfo.getError())) {
                        mCallback.get().onLoginFailed(tMyInfo.getDesc());
                    } else {
                        mCallback.get().onNoAccountForForum();
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                // Malformed JSON ends in onLoginFailed(null), which in SimpleMyInfoCallback falls
                // back to the generic failure toast.
                if (mCallback.get() != null)
                    mCallback.get().onLoginFailed(null);
            }
        }
    }

    /**
     * 发送登录成功的消息
     */
    private void postMessageOnLoginSuccess() {
        // The event name and its "login" parameter key are both "login", with KEY_LOGIN_IN as the
        // parameter value.
        IntentResultEvent tIntentResultEvent = new IntentResultEvent("login");
        tIntentResultEvent.addParam("login", KEY_LOGIN_IN);
        IntentMessageManager.getInstance().postMessage(tIntentResultEvent);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Every Volley error is reported as a failure without a description, and unlike the other
        // steps this one does not check the context.
        if (mCallback.get() != null && !isCancelled())
            mCallback.get().onLoginFailed(null);
    }

    @Override
    protected void onPostExecute(Object aVoid) {
        // The dismissal is timed from the end of the background step, not from the reply, and it
        // re-checks cancellation and the context when it fires because the activity may be gone by
        // then.
        Handler tHandler = new Handler(Looper.getMainLooper());
        tHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled() && mContext.get() != null
                        && (!(mContext.get() instanceof Activity)
                        || Util.isActivityAvailable((Activity) mContext.get()))) {
                    if (mProgressDialog != null && mProgressDialog.get() != null)
                        mProgressDialog.get().dismiss();
                }
            }
        }, DELAY_MILLIS);
    }

    public Context getContext() {
        // Returns null once the soft reference has been cleared.
        return mContext == null ? null : mContext.get();
    }

    /**
     * 自动领取任务奖励，需告诉服务器
     */
    private class AutoReceiveTaskRewardRequest extends CookieRequest {
        public AutoReceiveTaskRewardRequest(String url, Map<String, String> cookies, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, cookies, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Volley calls this on its worker thread before delivery; the header is checked first
            // so the follow-up can be queued, and parsing of the body is left to CookieRequest.
            parseXTriggerLoginUrl(response.headers);
            return super.parseNetworkResponse(response);
        }

        private void parseXTriggerLoginUrl(Map<String, String> headers) {
            // A missing header yields null, which fails the equals check, so only the exact value
            // "1" triggers the follow-up.
            String tNextPageLink = headers.get("X-Trigger-Login");
            if ("1".equals(tNextPageLink)) {
                AutoReceiveTaskReward();
            }
        }

        /**
         * 自动领取任务奖励，这一步需要告诉服务器
         */
        private void AutoReceiveTaskReward() {
            // A POST with no body and null listeners that reuses mCookies, so its outcome reaches
            // neither this task nor the callback.
            CookieRequest tCookieReq = new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/ACTIVITY_TRIGGER_LOGIN")).toString(), null, mCookies, null, null);
            mQueue.add(tCookieReq);
        }
    }

    /**
     * Default callback: it ignores the success events, clears stored account info and shows a
     * toast on failure, and opens account settings when there is no forum account.
     */
    public static class SimpleMyInfoCallback implements MyInfoCallback {
        private SoftReference<Activity> mActivity;

        public SimpleMyInfoCallback(Activity activity) {
            mActivity = new SoftReference<>(activity);
        }

        @Override
        public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
        }

        @Override
        public void onResponseSuccess() {

        }

        @Override
        public void onLoginFailed(String desc) {
            BbsAccountManager.getInstance().clearAccountInfo();
            // An empty or null description, as sent after parse and network errors, falls back to
            // the login_getinfo_fail string.
            if (StringUtils.isEmpty(desc)) {
                UiUtil.showToast(R.string.login_getinfo_fail);
            } else {
                UiUtil.showToast(desc);
            }
        }

        @Override
        public void onNoAccountForForum() {
            if (mActivity.get() != null) {
                // Started for a result, which the activity receives in onActivityResult under
                // request code 21.
                mActivity.get().startActivityForResult(new Intent(mActivity.get(), AccountSettingActivity.class),
                        21);
            }
        }
    }

    public interface MyInfoCallback {
        int TYPE_LOGIN = 1;
        int TYPE_CLICK_PREFERENCE = 2;

        void onLoginSuccess(Map<String, String> xiaoMiAccountCookies);

        void onResponseSuccess();

        void onLoginFailed(String desc);

        void onNoAccountForForum();
    }
}
