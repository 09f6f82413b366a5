/*
 * Worker thread that takes keys from the shared queue, reads each one from the Volley cache and
 * reports through BBSCacheListener. On a miss it posts cache(false) and a null delivery. On a hit
 * it posts cache(true), parses the bytes on this thread, then posts the parsed object. Posts go
 * through the given executor, which BBSCache points at the main thread.
 */
package com.miui.miuibbs.base.cache;

import com.android.volley.Cache;
import com.miui.miuibbs.util.StringUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

class BBSCacheDispatcher extends Thread {

    private final BlockingQueue<String> mCacheQueue;
    private final Cache mCache;
    private final BBSCacheListener mListener;
    private final Executor mExecutor;
    /**
     * Volatile so a quit called on another thread is seen by run.
     */
    private volatile boolean mQuit = false;

    BBSCacheDispatcher(BlockingQueue<String> cacheQueue, Cache cache,
                              BBSCacheListener listener, Executor executor) {
        mCacheQueue = cacheQueue;
        mCache = cache;
        mListener = listener;
        mExecutor = executor;
    }

    public void quit() {
        mQuit = true;
        // The interrupt wakes a thread blocked in take, and the flag tells run to return instead
        // of looping.
        interrupt();
    }

    @Override
    public void run() {
        String key = null;
        while (true) {
            // Reset so the Throwable handler never reuses the previous iteration's key.
            key = null;
            try {
                key = mCacheQueue.take();
                final Cache.Entry entry = mCache.get(key);
                final String finalKey = key;
                if (entry == null) {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mListener.cache(finalKey, false);
                            mListener.deliveryCache(finalKey, null, false);
                        }
                    });
                    continue;
                } else {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mListener.cache(finalKey, true);
                        }
                    });
                }
                final Object response = mListener.parseCache(finalKey, entry.data);
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mListener.deliveryCache(finalKey, response, true);
                    }
                });
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop takes the next key.
                if (mQuit) {
                    return;
                }
            } catch (Throwable e) {
                // Any other failure still posts a null delivery, so the listener is removed and
                // answered; if parseCache threw after a hit, the listener gets onCached(true) and
                // then onResponse(null, false).
                if (StringUtils.notEmpty(key)) {
                    final String finalKey = key;
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mListener.deliveryCache(finalKey, null, false);
                        }
                    });
                }
            }
        }
    }
}
