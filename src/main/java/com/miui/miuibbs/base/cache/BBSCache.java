/*
 * Serves asynchronous lookups on Volley's DiskBasedCache. init initializes the disk cache on a
 * pool thread, then starts four BBSCacheDispatcher threads that share one key queue. get stores
 * the caller's OnCacheListener under the key and enqueues the key; dispatchers call back through
 * the BBSCacheListener methods here, which route to that listener. Keys queued before init
 * completes wait until the dispatchers start.
 */
package com.miui.miuibbs.base.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.base.asynctask.BBSAsyncTask;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

public class BBSCache implements BBSCacheListener {

    private static final String DEFAULT_CACHE_DIR = "cache/network";
    protected static final int DEFAULT_THREAD_POOL_SIZE = 4;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BBSCache sInst = null;

    protected Context mContext;
    private final Cache mCache;
    private final PriorityBlockingQueue<String> mCacheQueue;
    /**
     * One listener per key: a second get for the same key before delivery replaces the first
     * listener, which then never hears back.
     */
    private Map<String, OnCacheListener> mListeners;
    private final Handler mHandler;

    private BBSCacheDispatcher[] mDispatchers;
    private final Executor mExecutor;

    private BBSCache() {
        mContext = BbsApplication.getContext();
        File file = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);
        mCache = new DiskBasedCache(file);
        mCacheQueue = new PriorityBlockingQueue<>();
        // Synchronized because dispatcher threads read it in parseCache while the main thread
        // writes it.
        mListeners = Collections.synchronizedMap(new HashMap<String, OnCacheListener>(20, 0.75f));
        mHandler = new Handler(Looper.getMainLooper());
        mDispatchers = new BBSCacheDispatcher[DEFAULT_THREAD_POOL_SIZE];

        // Posts each callback to the main looper's Handler; this is how dispatchers run cache and
        // deliveryCache on the main thread.
        mExecutor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                mHandler.post(command);
            }
        };
    }

    public static BBSCache getInstance() {
        BBSCache inst = sInst;
        if(inst == null) {
            synchronized(BBSCache.class) {
                inst = sInst;
                if(inst == null) {
                    inst = new BBSCache();
                    sInst = inst;
                }
            }
        }
        return inst;
    }

    public void init(){
        // Dispatchers start only in InitTask.onTaskFinished, after the disk cache has been
        // initialized.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void newCacheDispatcher() {
        for (int i = 0; i < mDispatchers.length; i++) {
            BBSCacheDispatcher tCacheDispatcher =
                    new BBSCacheDispatcher(mCacheQueue, mCache, this, mExecutor);
            mDispatchers[i] = tCacheDispatcher;
            tCacheDispatcher.start();
        }
    }

    public void clearCacheDispatcher() {
        for (BBSCacheDispatcher aMDispatcher : mDispatchers) {
            if(aMDispatcher != null) {
                aMDispatcher.quit();
            }
        }
    }

    public void get(String key, OnCacheListener onCacheListener) {
        mListeners.put(key, onCacheListener);
        // PriorityBlockingQueue orders String keys by their natural order, not by the order of
        // requests.
        mCacheQueue.add(key);
    }

    public void put(String key, byte[] data) {
        if(data != null) {
            // Only data is set; the other Entry fields keep their Java defaults.
            Cache.Entry tEntry = new Cache.Entry();
            tEntry.data = data;
            mCache.put(key, tEntry);
        }
    }

    public void clear() {
        mCache.clear();
    }

    public void put(String key, Cache.Entry entry) {
        mCache.put(key, entry);
    }

    @Override
    public void cache(String key, boolean hasCached) {
        if(mListeners.containsKey(key)) {
            OnCacheListener tCacheListener = mListeners.get(key);
            if(tCacheListener != null) {
                tCacheListener.onCached(hasCached);
            }
        }
    }

    @Override
    public Object parseCache(String key, byte[] data) {
        Object tObj = null;
        // Runs on a dispatcher thread; with no listener for the key it returns null, and the
        // dispatcher still delivers that null.
        if(mListeners.containsKey(key)) {
            OnCacheListener tCacheListener = mListeners.get(key);
            if(tCacheListener != null) {
                tObj = tCacheListener.onParse(data);
            }
        }
        return tObj;
    }

    @Override
    public void deliveryCache(String key, Object response, boolean hasCached) {
        if(mListeners.containsKey(key)) {
            // Removing the listener ends the request, so it gets at most one onResponse.
            OnCacheListener tCacheListener = mListeners.remove(key);
            if(tCacheListener != null) {
                tCacheListener.onResponse(response, hasCached);
            }
        }
    }

    private class InitTask extends BBSAsyncTask<Void, Void, Void> {

        InitTask() {
            // The generated id registers this task with TasksManager.
            super(MessageSequenceId.gen());
        }

        @Override
        protected Void doTaskInBackground(Void... params) {
            mCache.initialize();
            return null;
        }

        @Override
        protected void onTaskFinished(Void result) {
            newCacheDispatcher();
        }
    }
}
