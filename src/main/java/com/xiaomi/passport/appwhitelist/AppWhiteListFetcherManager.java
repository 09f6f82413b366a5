/*
 * Throttles and serializes online fetching of the app whitelist. fetchOnline queues caller
 * Runnables under lock, uses onlineFlag so only one fetch runs at a time, and skips the network
 * unless over a day has passed since the stored update time. A good response is stamped and
 * persisted through SPUtil. Whether the response is good, bad or throws, the finally block passes
 * the list (null unless saved) to the caller's callback and runs and clears every queued Runnable.
 * fetchLocal only reads the cached list.
 */
package com.xiaomi.passport.appwhitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 管理应用白名单列表的请求频率，防止过于频繁地从线上获取列表
 */
class AppWhiteListFetcherManager {
    private static final String TAG = "AppWhiteListFetcherMana";

    /**
     * Runnables waiting for the current or next fetch; read and changed only while holding lock.
     */
    private final List<Runnable> callbacks = new ArrayList<Runnable>();
    private final Object lock = new Object();

    //true - 表示线上请求正在进行中
    private boolean onlineFlag = false;

    private AppWhiteListOnlineFetcher onlineFetcher = new AppWhiteListOnlineFetcher();

    AppWhiteListOnlineFetcher getOnlineFetcher() {
        return onlineFetcher;
    }

    void setOnlineFetcher(AppWhiteListOnlineFetcher onlineFetcher) {
        if (onlineFetcher == null) {
            throw new IllegalArgumentException("onlineFetcher == null");
        }
        synchronized (lock) {
            this.onlineFetcher = onlineFetcher;
        }
    }

    boolean couldFetchOnlineNow() {
        final long time = System.currentTimeMillis();
        final long updateTime = SPUtil.instance.loadUpdateTime();
        // With no stored time the default 0 makes delta the current epoch millis, so the first
        // fetch is allowed; abs also allows a fetch when the stored time is over a day in the
        // future.
        long delta = Math.abs(updateTime - time);
        return delta > TimeUnit.DAYS.toMillis(1);
    }

    void fetchLocal(OnFetchedCallback onFetchedCallback) {
        AppWhiteList cache = SPUtil.instance.loadList();
        if (onFetchedCallback != null) {
            onFetchedCallback.onFetched(cache);
        }
    }

    /**
     * 将回调加入队列，串行化处理线上获取
     * @param callbacks 额外的回调
     */
    void fetchOnline(final OnFetchedCallback onFetchedCallback, Runnable... callbacks) throws AppWhiteListOnlineFetcher.FetchException {
        synchronized (lock) {
            addCallbacksNoLock(callbacks);
            // Another thread is fetching; its finally block runs the Runnables just queued, but
            // this caller's OnFetchedCallback is not invoked.
            if (onlineFlag) return;
            if (!couldFetchOnlineNow()) {
                // Throttled: only queued Runnables run, and the OnFetchedCallback is not called.
                notifyAndClearCallbacksNoLock();
                return;
            }else{
                onlineFlag = true;
            }
        }

        // Stays null when the response is bad or fetch throws, so the callback then receives null.
        AppWhiteList list = null;
        try {
            AppWhiteListResponse response = getOnlineFetcher().fetch();
            if (badResponse(response)) return;
            // The update time is saved only after a good response, so a failed fetch does not
            // delay the next allowed one.
            SPUtil.instance.saveUpdateTime(System.currentTimeMillis());
            SPUtil.instance.saveList(response.appWhiteList);
            list = response.appWhiteList;
        } finally {
            synchronized (lock) {
                if (onFetchedCallback != null) {
                    onFetchedCallback.onFetched(list);
                }
                // Callbacks run while lock is held, so a new caller waits until they finish and
                // onlineFlag is reset.
                notifyAndClearCallbacksNoLock();

                onlineFlag = false;
            }
        }
    }

    boolean badResponse(AppWhiteListResponse response) {
        // A response counts as usable only with code 0, result exactly "ok" and a non-null list.
        return ( response == null || response.code != 0 || !TextUtils.equals("ok", response.result) || response.appWhiteList == null);
    }

    private void addCallbacksNoLock(Runnable... runnables) {
        if(runnables == null){
            return;
        }
        for (Runnable runnable : runnables) {
            if (runnable != null) {
                callbacks.add(runnable);
            }
        }
    }

    /**
     * Caller must hold lock; Runnables run in the order they were added.
     */
    private void notifyAndClearCallbacksNoLock() {
            for (Runnable callback : callbacks) {
                callback.run();
            }
            callbacks.clear();
    }

    interface OnFetchedCallback {
        void onFetched(AppWhiteList list);
    }

    static class SPUtil extends SPUtilBase {

        private static final String SP_KEY_UPDATE_TIME = "updateTime";
        private static final String SP_KEY_APP_WHITE_LIST = "appWhiteList";

        static final SPUtil instance = new SPUtil();

        private final Gson gson = new Gson();

        void saveUpdateTime(long ms) {
            saveLong(SP_KEY_UPDATE_TIME, ms);
        }

        long loadUpdateTime() {
            return getLong(SP_KEY_UPDATE_TIME, 0);
        }

        AppWhiteList loadList() {
            final String json = getString(SP_KEY_APP_WHITE_LIST);
            // Gson returns null for null or empty JSON, so fetchLocal can hand null to its
            // callback.
            return gson.fromJson(json, AppWhiteList.class);
        }

        void saveList(AppWhiteList appWhiteList) {
            final String json = gson.toJson(appWhiteList);
            saveString(SP_KEY_APP_WHITE_LIST, json);
        }
    }
}
