/*
 * Keeps the app's forum sign-in state on top of MiAccountManager. That state is which account
 * source is in use (system or local), the auth token and cookies for requests, and the forum
 * account info cached as JSON in the info preferences. One instance, built from the application
 * context, is shared through getInstance. getAccountCookie, isLogin and ensureAccount first call
 * cleanBbsAccountIfNecessary, which drops the cached forum account when the signed-in account name
 * no longer matches it. updateAccountInfo then moves push registration over and onAccountChanged
 * reloads forum data. Sign-in goes through ensureLogin or ensureAccount, adding an account when
 * none exists and then running a ConfirmAccountTask per activity.
 */
package com.miui.miuibbs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.miui.miuibbs.provider.AccountInfo;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.operation.CleanMessageAsyncTask;
import com.miui.miuibbs.provider.utility.ForumNodeLoader;
import com.miui.miuibbs.provider.utility.MyInfoLoader;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.SubscribeManager;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BbsAccountManager {
    private static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    public static final String TOKEN_TYPE_MIUI_BBS = "miuibbs";

    public static final String ERROR_ACCOUNT = "error_account";
    public static final String ERROR_AUTHTOKEN = "error_authtoken";

    public static final String KEY_ACCOUNT_CATEGORY = "account_category";
    public static final String CATEGORY_LOCAL = "local";
    public static final String CATEGORY_SYSTEM = "system";
    /**
     * Key read from the add-account result bundle; false there means the sign-in did not complete.
     */
    public static final String KEY_BOOLEAN_RESULT = "booleanResult";

    /**
     * User-data key on the account whose value is sent as the cUserId cookie.
     */
    private static final String KEY_ENCRYPTED_USER_ID = "encrypted_user_id";
    private static final String KEY_MY_INFO = "my_info";

    public static final String STATUS_LOG_OUT = "logout";
    public static final String STATUS_LOG_IN = "login";

    public interface AccountCallback {
        void onAccountState(String status);
        void onAccountError(String result);
    }

    private static BbsAccountManager sInstance = null;

    private final Context mContext;

    /**
     * The stored category defaults to system, so on a first launch where canUseSystem is true the
     * system account is chosen. Otherwise setUseLocal runs and also stores local, so later
     * launches stay local until setUseSystem is called.
     */
    private BbsAccountManager(Context context) {
        mContext = context.getApplicationContext();
        PassportExternal.initEnvironmentWithDefaultEnv(mContext);
        MiAccountManager.get(mContext);
        String category = PreferencesUtil.getInfoPreferences(mContext).getString(KEY_ACCOUNT_CATEGORY, CATEGORY_SYSTEM);
        if (canUseSystem() && CATEGORY_SYSTEM.equals(category)) {
            setUseSystem();
        } else {
            setUseLocal();
        }
    }

	/**
     * Whether the system xiaomi account can be used.
     * @return result
     * */
    public boolean canUseSystem() {
        // Off MIUI this is false without asking MiAccountManager.
        if (Build.IS_MIUI) {
            return MiAccountManager.get(mContext).canUseSystem();
        }
        return false;
    }

    /**
     * check if setting to use system account.
     * @return the app is setting to use system account
     * */
    public boolean isUseSystem() {
        return MiAccountManager.get(mContext).isUseSystem();
    }

    /**
     * Set Local account.
     * */
    public void setUseLocal() {
        MiAccountManager.get(mContext).setUseLocal();
        PreferencesUtil.getInfoPreferences(mContext).edit().putString(KEY_ACCOUNT_CATEGORY, CATEGORY_LOCAL).apply();
    }

    /**
     * Must call canUseSystem first before call this function.
     * @throws IllegalStateException
     * */
    public void setUseSystem() {
        if (canUseSystem()) {
            MiAccountManager.get(mContext).setUseSystem();
            PreferencesUtil.getInfoPreferences(mContext).edit().putString(KEY_ACCOUNT_CATEGORY, CATEGORY_SYSTEM).apply();
        } else {
            throw new IllegalStateException("System xiaomi account unavailable. "
                    + "Call canUseSystem first!");
        }
    }

    /**
     * Created on the first call and kept for the process. Later context arguments are ignored, and
     * the stored context is the application context.
     */
    public static BbsAccountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BbsAccountManager(context);
        }

        return sInstance;
    }

    /**
     * Reads BbsApplication.getContext, which is null until BbsApplication.onCreate has started.
     */
    public static BbsAccountManager getInstance() {
        return getInstance(BbsApplication.getContext());
    }

    public Account getXiaomiAccount() {
        return MiAccountManager.get(mContext).getXiaomiAccount();
    }

    /**
     * In local mode it switches to system only to read the account, then switches back with
     * setUseLocal, which also writes local as the stored category. Returns null when canUseSystem
     * is false.
     */
    public Account getSystemAccount() {
        Account account = null;
        if (canUseSystem()) {
            if (isUseSystem()) {
                account = getXiaomiAccount();
            } else {
                setUseSystem();
                account = getXiaomiAccount();
                setUseLocal();
            }
        }

        return account;
    }

    public void addXiaomiAccount(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        MiAccountManager.get(mContext).addAccount(XIAOMI_ACCOUNT_TYPE, null, null, null, activity,
                callback, handler);
    }

    public void removeXiaomiAccount(AccountManagerCallback<Boolean> callback, Handler handler) {
        MiAccountManager.get(mContext).removeXiaomiAccount(callback, handler);
    }
    /**
     * 同步获取账户cookie，网络请求不能调用该接口
     */
    public Map<String,String> getAccountCookie() {

        //检查系统账户或本地账户是否发生变化，BBS中的提交操作需要加COOKIE，发生变化终止当前BBS登录状态
        cleanBbsAccountIfNecessary();
        //检查论坛账号是否注册
        if(queryAccountInfo() != null) {
            // A failed token fetch drops the forum account through updateAccountInfo(null). The
            // cookie map is still returned, and getXiaomiAccountCookie asks for the token a second
            // time.
            if(getAuthToken() == null) {
                UiUtil.showToast(mContext, R.string.get_cookie_failed);
                //清除论坛账户信息
                updateAccountInfo(null);
            }
            return getXiaomiAccountCookie();
        }
        return null;
    }

    /**
     * Null only when there is no account. Otherwise both entries are present, and either value can
     * be null if the user data or the token is missing.
     */
    public Map<String,String> getXiaomiAccountCookie() {
        Account account = getXiaomiAccount();
        if(account == null) {
           return null;
        } else {
            String token = getAuthToken();
            String encryptedUserId = MiAccountManager.get(mContext).getUserData(account, KEY_ENCRYPTED_USER_ID);
            HashMap<String,String> cookies = new HashMap<String,String>();
            cookies.put("cUserId", encryptedUserId);
            cookies.put("serviceToken", token);
            return cookies;
        }
    }

    public String getAuthToken() {
        Account account = getXiaomiAccount();
        MiAccountManager am = MiAccountManager.get(mContext);
        try {
            // future.getResult waits until the token request finishes. Any of the four caught
            // exceptions ends in null.
            AccountManagerFuture<Bundle> future = am.getAuthToken(account, TOKEN_TYPE_MIUI_BBS,
                    null, false, null, null);
            Bundle bundle;
            bundle = future.getResult();
            return bundle != null ? bundle.getString(AccountManager.KEY_AUTHTOKEN) : null;
        } catch (final OperationCanceledException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final AuthenticatorException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AccountInfo queryAccountInfo() {
        // updateAccountInfo(null) stores Gson's "null" text, which fromJson reads back as null, so
        // a cleared account and a never-set one both give null.
        String userInfoData = PreferencesUtil.getInfoPreferences(mContext).getString("account_info", null);
        return userInfoData != null ? new Gson().fromJson(userInfoData, AccountInfo.class) : null;
    }

    /**
     * 更新账户信息
     * 包括：账户信息缓存更新; 设置推送用户账户标记; 同步基本信息
     */
    public void updateAccountInfo(AccountInfo accountInfo) {
        AccountInfo preAccountInfo = queryAccountInfo();

        // Nothing happens when old and new are both null, or when both carry the same uid. So an
        // update that keeps the uid neither rewrites the stored info nor triggers
        // onAccountChanged. Example: old uid "10" and new uid "10" with another group id leave the
        // stored group id as it was.
        if(!(preAccountInfo == null && accountInfo == null)) {
            if( preAccountInfo == null || accountInfo == null ||
                    !Util.equals(preAccountInfo.getUid(), accountInfo.getUid())) {
                //清除上一个账号推送信息
                if(preAccountInfo != null) {
                    MiPushClient.unsetUserAccount(mContext, preAccountInfo.getXiaomiAccount(), null);
                    MiPushClient.unsubscribe(mContext, preAccountInfo.getGroupid(), null);
                }
                //设置当前推送账号信息
                if(accountInfo != null) {
                    MiPushClient.setUserAccount(mContext, accountInfo.getXiaomiAccount(), null);
                    MiPushClient.subscribe(mContext, accountInfo.getGroupid(), null);
                    //拉取基本消息
                    fetchBaseMessage();
                }
                // Stored before onAccountChanged because that method calls isLogin, which reads
                // this value. If the new info names an account other than the signed-in one,
                // isLogin clears it through a nested updateAccountInfo(null). That nested call
                // runs onAccountChanged once more, and its own nested clear then finds two nulls
                // and stops.
                PreferencesUtil.getInfoPreferences(mContext).edit().putString("account_info", new Gson().toJson(accountInfo)).apply();
                onAccountChanged();
            }
        }
    }

    /**
     * 拉取必要信息
     */
    private void fetchBaseMessage() {
        // Each action is a separate start request to SyncService.
        mContext.startService(new Intent(mContext, SyncService.class).setAction("fetch_private_conversation"));
        mContext.startService(new Intent(mContext, SyncService.class).setAction("fetch_public_message"));
        mContext.startService(new Intent(mContext, SyncService.class).setAction("fetch_notification"));
    }

    /**
     * 进行action操作权限检测
     */
    public boolean ensureAuthorization(int action,int info) {
        // action picks the rule, and info is a string resource id named in the denial toast. Only
        // action 0 can be authorized, so any other action gives false with the toast. With no
        // forum account the result is false and no toast is shown.
        AccountInfo accountInfo = queryAccountInfo();
        boolean authorized = false;
        //UID未注册无任何权限
        if(accountInfo != null) {
            switch(action){
                // 根据action判断权限，禁言用户无发帖权限
                case 0:
                    // Group ids "4" and "5" are refused; any other id, null included, passes.
                    authorized = !"4".equals(accountInfo.getGroupid()) && !"5".equals(accountInfo.getGroupid());
                    break;
                default:
                    break;
            }
            if(!authorized) {
                UiUtil.showToast(mContext, mContext.getString(R.string.error_user_unauthorized, mContext.getString(info)));
            }
        }
        return authorized;
    }

    /**
     * 如果Bbs用户对应的小米账号发生变化，则清除Bbs信息。Bbs账号只对应唯一的小米账号。
     * 调用时机：每次涉及到账户信息获取时
     */
    private void cleanBbsAccountIfNecessary() {
        // Example: forum info saved for account A, then the device signs in as B, so "A" and "B"
        // differ and the info is cleared. Stored info with no account at all is cleared the same
        // way.
        AccountInfo accountInfo = queryAccountInfo();
        Account account = getXiaomiAccount();
        String bbsAccountId = accountInfo != null ? accountInfo.getXiaomiAccount() : null;
        String localAccountId = account != null ? account.name : null;
        if(!Util.equals(bbsAccountId, localAccountId)) {
            updateAccountInfo(null);
        }
    }

    private void cleanBaseMessage() {
        CleanMessageAsyncTask cleanMessageTask = new CleanMessageAsyncTask();
        cleanMessageTask.execute(mContext);
    }

    /**
     * Not a pure query: it can clear the forum account first as a side effect.
     */
    public boolean isLogin() {
        //先检查账户登录状态是否需要置空
        cleanBbsAccountIfNecessary();
        //再检查是否登录论坛
        return queryAccountInfo() != null;
    }

    /**
     * Runs after every stored change of forum account, both sign-in and sign-out. Nodes, message
     * state, subscriptions and own info are reloaded either way; only the shop step depends on the
     * new state.
     */
    private void onAccountChanged() {
        //加载所有论坛Node
        ForumNodeLoader nodeLoader = new ForumNodeLoader(mContext);
        nodeLoader.remoteLoad();
        //清空其他基本消息状态
        cleanBaseMessage();
        //重新获取订阅贴子
        SubscribeManager.getInstance(mContext).fetchSubscribeTopics();
        //载入自己的信息
        MyInfoLoader infoLoader = new MyInfoLoader(mContext);
        infoLoader.remoteLoad();
        //完成商城账户登录状态更新
        final LoginManager instance = LoginManager.getInstance();
        // Shop login runs on a new thread, while logout runs on the calling thread.
        if(isLogin()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.login();
                }
            }).start();
        } else {
            instance.logout();
        }
    }

    /**
     * When an account exists, the callback gets STATUS_LOG_IN or STATUS_LOG_OUT, where log-out
     * means an account but no forum account. With no account, and system mode possible but not on,
     * it switches to system and calls itself again to use the system account. Otherwise the
     * add-account flow runs and reports later.
     */
    public void ensureAccount(final Activity activity, final AccountCallback callback) {
        cleanBbsAccountIfNecessary();
        Account account = getXiaomiAccount();
        if(account != null) {
            callback.onAccountState(queryAccountInfo()!=null?STATUS_LOG_IN:STATUS_LOG_OUT);
        } else {
            if(canUseSystem() && !isUseSystem()) {
                setUseSystem();
                ensureAccount(activity, callback);
                return;
            }
            addXiaomiAccount(activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                    try {
                        Bundle bundle = accountManagerFuture.getResult();
                        boolean loginResult = bundle.getBoolean(KEY_BOOLEAN_RESULT);
                        // A false result or still no account after the flow counts as
                        // ERROR_ACCOUNT, as do the three exceptions below.
                        if(!loginResult || getXiaomiAccount()==null) {
                            callback.onAccountError(ERROR_ACCOUNT);
                        } else {
                            callback.onAccountState(queryAccountInfo() != null ? STATUS_LOG_IN : STATUS_LOG_OUT);
                        }
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                        callback.onAccountError(ERROR_ACCOUNT);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onAccountError(ERROR_ACCOUNT);
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        callback.onAccountError(ERROR_ACCOUNT);
                    }
                }
            }, null);
        }
    }

    /**
     * Keyed by activity so confirmAccount can cancel the task of the same screen before starting a
     * new one.
     */
    private final Map<Activity, ConfirmAccountTask> mConfirmTasks = new java.util.WeakHashMap<Activity, ConfirmAccountTask>();

    /**
     * The forum user's own info as the last confirm task stored it; null when not signed in.
     */
    public MyInfo getMyInfo() {
        // Null without a forum account, even when my_info still holds data.
        if (queryAccountInfo() == null) {
            return null;
        }
        String myInfoData = PreferencesUtil.getInfoPreferences(mContext).getString(KEY_MY_INFO, null);
        return myInfoData != null ? new Gson().fromJson(myInfoData, MyInfo.class) : null;
    }

    public void updateMyInfo(MyInfo myInfo) {
        // A null argument stores Gson's "null" text, which getMyInfo reads back as null.
        PreferencesUtil.getInfoPreferences(mContext).edit().putString(KEY_MY_INFO, new Gson().toJson(myInfo)).apply();
    }

    /**
     * Drops the forum account and its stored info.
     */
    public void clearAccountInfo() {
        // updateAccountInfo(null) runs first, so push and forum data switch over before the cached
        // own info is removed.
        updateAccountInfo(null);
        PreferencesUtil.getInfoPreferences(mContext).edit().remove(KEY_MY_INFO).apply();
    }

    public boolean canLoginSystemAccount() {
        // getSystemAccount can switch the mode back to local as a side effect, so a caller sets
        // the mode it needs afterwards, as loginSystemAccount does.
        return canUseSystem() && getSystemAccount() != null;
    }

    /**
     * True when already signed in; otherwise sign-in starts and the callback gets the result.
     */
    public boolean ensureLogin(Activity activity, ConfirmAccountTask.SimpleMyInfoCallback callback) {
        // On true, no sign-in starts and the callback is not called.
        if (isLogin()) {
            return true;
        }
        loginAccount(activity, callback);
        return false;
    }

    /**
     * Signs in with the system account when there is one, else with a local account.
     */
    public void loginAccount(Activity activity, ConfirmAccountTask.SimpleMyInfoCallback callback) {
        if (canLoginSystemAccount()) {
            loginSystemAccount(activity, callback);
        } else {
            loginLocalAccount(activity, callback);
        }
    }

    public void loginSystemAccount(Activity activity, ConfirmAccountTask.SimpleMyInfoCallback callback) {
        // Switches to system mode before confirming, so the confirm task uses the system account.
        // setUseSystem throws when the system account is unavailable, which loginAccount avoids by
        // checking canLoginSystemAccount.
        setUseSystem();
        confirmAccount(activity, callback);
    }

    /**
     * Uses the local account; with none, the add-account flow runs first.
     */
    public void loginLocalAccount(final Activity activity, final ConfirmAccountTask.SimpleMyInfoCallback callback) {
        // The mode is set first so that getXiaomiAccount reads the local account.
        setUseLocal();
        if (getXiaomiAccount() != null) {
            confirmAccount(activity, callback);
            return;
        }
        addXiaomiAccount(activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle bundle = future.getResult();
                    // A null bundle, a false result or still no account ends in
                    // onLoginFailed(null), as do the three exceptions.
                    if (bundle != null && bundle.getBoolean(KEY_BOOLEAN_RESULT) && getXiaomiAccount() != null) {
                        confirmAccount(activity, callback);
                    } else {
                        callback.onLoginFailed(null);
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                    callback.onLoginFailed(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onLoginFailed(null);
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                    callback.onLoginFailed(null);
                }
            }
        }, null);
    }

    private void confirmAccount(Activity activity, ConfirmAccountTask.SimpleMyInfoCallback callback) {
        // Cancels any earlier task for the same activity, so at most one confirm runs per screen;
        // cancel(true) may interrupt one already running.
        cancelConfirmTask(activity);
        ConfirmAccountTask task = new ConfirmAccountTask(activity, callback);
        mConfirmTasks.put(activity, task);
        task.execute();
    }

    public void cancelConfirmTask(Activity activity) {
        // Does nothing when the activity has no task.
        ConfirmAccountTask task = mConfirmTasks.remove(activity);
        if (task != null) {
            task.cancel(true);
        }
    }

    public static class SimpleAccountCallback implements AccountCallback {

        /**
         * Held weakly so a pending account callback does not keep the activity alive; errors
         * arriving after it is gone are dropped.
         */
        private final WeakReference<Activity> activity;

        public SimpleAccountCallback(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        /**
         * Does nothing here; subclasses such as the one in BbsApplication override it.
         */
        @Override
        public void onAccountState(String status) {

        }

        @Override
        public void onAccountError(String result) {
            final Activity act = activity.get();
            if(act == null || result == null) {
                return;
            }
            // ERROR_ACCOUNT gives a toast. ERROR_AUTHTOKEN gives a dialog, only while the activity
            // is usable, whose button sends the APP_PERM_EDITOR intent with this package name. Any
            // other string is ignored.
            if(result.equals(BbsAccountManager.ERROR_ACCOUNT)) {
                UiUtil.showToast(act, R.string.warning_account_unavailable);
            } else if(result.equals(BbsAccountManager.ERROR_AUTHTOKEN) && Util.isActivityAvailable(act)) {
                UiUtil.showMessageDialog(act, R.string.title_dialog_authtoken_unavailable,
                        R.string.warning_authtoken_unavailable, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                act.startActivity(new Intent("miui.intent.action.APP_PERM_EDITOR")
                                        .putExtra("extra_pkgname", act.getPackageName()));
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
    }

}
