/*
 * Loads data for the my-space screen and pushes it to the view. When logged in, sendRequest
 * fetches the account cookie on a background task, then requests the user info (only if the cookie
 * is non-null) and the home data. When logged out, only the home data is requested, without a
 * cookie. Both network models report to one callback, so onRequestSuccess and onError tell them
 * apart by path key. The home result is kept for the tab red-dot calculation. Three event
 * listeners, registered in the constructor and removed in onDestroy, reload the data after a login
 * change, a follow or a refresh event.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.base.asynctask.BBSAsyncTask;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.provider.MyInfo;

import java.util.HashMap;
import java.util.Map;

class MySpacePresenter extends MySpaceContract.MVPPresenter {
    /**
     * Holds the last tab red-dot flag computed in postMessageIfFunctionAreaFlagChange.
     */
    private boolean mServerFlag = false;
    private BBSAsyncTask mLoadCookieTask;
    /**
     * Holds the latest home result. It stays null until the first home request succeeds, and until
     * then no red-dot message is posted.
     */
    private MySpaceResult mResult;

    /**
     * A "login_in" value re-reads the state from the account manager and reloads the data. Any
     * other value is treated as logged out: the view gets a null result, which shows the login
     * prompt, and the home data is requested without a cookie. Null params are ignored.
     */
    private IntentResultEventListener mLoginListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            if (params != null) {
                if ("login_in".equals(params.get("login"))) {
                    mLogin = BbsAccountManager.getInstance().isLogin();
                    mMyInfo = BbsAccountManager.getInstance().getMyInfo();
                    sendRequest();
                } else {
                    mLogin = false;
                    mView.updateView(null, mLogin);
                    doHomeRequest(null);
                }
            }

        }

        @Override
        public String getKeyIdentifier() {
            return "login";
        }
    };

    /**
     * Ignores the params and reloads with the current login state.
     */
    private IntentResultEventListener mFollowSuccessListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            sendRequest();
        }

        @Override
        public String getKeyIdentifier() {
            return "follow_success";
        }
    };

    /**
     * Ignores the params and reloads with the current login state.
     */
    private IntentResultEventListener mRefreshListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            sendRequest();
        }

        @Override
        public String getKeyIdentifier() {
            return "refresh_prompt";
        }
    };

    /**
     * Both models report to the same mCallback. The path key of each request decides which branch
     * handles the result.
     */
    private NetworkModel mHomeModel = new NetworkModel(MySpaceResult.class);
    private NetworkModel mMyInfoModel = new NetworkModel(MyInfo.class);
    /**
     * Field initializers run before the constructor body, so the login state and MyInfo are set
     * before registerEvent lets the listeners fire.
     */
    private boolean mLogin = BbsAccountManager.getInstance().isLogin();
    private MyInfo mMyInfo = BbsAccountManager.getInstance().getMyInfo();

    MySpacePresenter(MySpaceContract.MVPView MVPView) {
        super(MVPView);
        registerEvent();
    }

    private void doHomeRequest(Map<String, String> cookie) {
        // This path key string must match the checks in onRequestSuccess and onError, or home
        // results are dropped.
        NetworkRequestBean tRequest = NetworkRequestBean.create("Path2/USER_HOME");
        tRequest.addCookie(cookie);
        mHomeModel.execute(tRequest, mCallback);
    }

    private void doMyInfoRequest(Map<String, String> cookie) {
        NetworkRequestBean tRequest = NetworkRequestBean.create(Path.KEY_USER);
        tRequest.addCookie(cookie);
        mMyInfoModel.execute(tRequest, mCallback);
    }

    @Override
    public void sendRequest() {
        if (mLogin) {
            // The cookie is fetched off the main thread. The task is kept so that onDestroy can
            // cancel it.
            mLoadCookieTask = new BBSAsyncTask<Object, Void, Object>(MessageSequenceId.gen()) {
                @Override
                protected Object doTaskInBackground(Object... params) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onTaskFinished(Object o) {
                    final Map<String, String> tCookie = (Map<String, String>) o;
                    if (tCookie != null) {
                        doMyInfoRequest(tCookie);
                    }
                    // The home request is sent even when the cookie is null, while the user-info
                    // request above needs a cookie.
                    doHomeRequest(tCookie);
                }
            };
            mLoadCookieTask.execute();
        } else {
            doHomeRequest(null);
        }
    }

    @Override
    void refreshLoginStatus() {
        mLogin = BbsAccountManager.getInstance().isLogin();
        mMyInfo = BbsAccountManager.getInstance().getMyInfo();
    }

    @Override
    boolean getLoginStatus() {
        return mLogin;
    }

    @Override
    MyInfo getMyInfo() {
        return mMyInfo;
    }

    @Override
    void setMyInfo(MyInfo myInfo) {
        this.mMyInfo = myInfo;
    }

    @Override
    void onLoginSuccess() {

    }

    @Override
    void onResponseSuccess() {
        mLogin = BbsAccountManager.getInstance().isLogin();
        mMyInfo = BbsAccountManager.getInstance().getMyInfo();
        sendRequest();
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        if (result != null) {
            if ("Path2/USER_HOME".equals(request.getPathKey())) {
                MySpaceResult tResult = (MySpaceResult) result;
                mResult = tResult;
                mView.updateView(tResult, mLogin);
            } else if (Path.KEY_USER.equals(request.getPathKey())) {
                MyInfo tInfo = (MyInfo) result;
                mMyInfo = tInfo;
                BbsAccountManager.getInstance().updateAccountInfo(tInfo);
                BbsAccountManager.getInstance().updateMyInfo(tInfo);
            }
        }
    }

    @Override
    public void postMessageIfFunctionAreaFlagChange(boolean currentFlag) {
        if (mResult != null) {
            mServerFlag = currentFlag || mResult.newPrompt > 0 || mResult.newPm > 0;
            postRedDotChangeMessage(mServerFlag);
        }
    }

    private void postRedDotChangeMessage(boolean isShowRedDot) {
        // The event carries the flag as a string and a tab position fixed to 4.
        IntentResultEvent tIntentResultEvent = new IntentResultEvent("red_dot_status_change");
        tIntentResultEvent.addParam("show_tab_red_dot", String.valueOf(isShowRedDot));
        tIntentResultEvent.addParam("tab_position", String.valueOf(4));
        IntentMessageManager.getInstance().postMessage(tIntentResultEvent);
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean isCache) {
        if ("Path2/USER_HOME".equals(pathKey)) {
            if (mLogin) {
                MySpaceResult tResult = new MySpaceResult();
                if (mMyInfo != null) {
                    tResult.gender = mMyInfo.getGender();
                    tResult.avatar = mMyInfo.getAvatar();
                    tResult.name = mMyInfo.getName();
                }
                mView.updateView(tResult, mLogin);
            } else {
                mView.updateView(null, mLogin);
            }
        }
    }

    @Override
    public void onDestroy() {
        mHomeModel.cancelAll();
        mMyInfoModel.cancelAll();
        unregisterEvent();
        if (mLoadCookieTask != null) {
            mLoadCookieTask.cancel(true);
        }
    }

    private void unregisterEvent() {
        IntentMessageManager.getInstance().unRegisterEvent(mLoginListener);
        IntentMessageManager.getInstance().unRegisterEvent(mFollowSuccessListener);
        IntentMessageManager.getInstance().unRegisterEvent(mRefreshListener);
    }

    private void registerEvent() {
        IntentMessageManager.getInstance().registerEvent(mLoginListener);
        IntentMessageManager.getInstance().registerEvent(mFollowSuccessListener);
        IntentMessageManager.getInstance().registerEvent(mRefreshListener);
    }
}
