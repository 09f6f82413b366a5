/*
 * Callbacks used by BBSCacheDispatcher: cache and deliveryCache are annotated for the main thread,
 * parseCache for a worker thread.
 */
package com.miui.miuibbs.base.cache;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

interface BBSCacheListener {

    @MainThread
    void cache(String key, boolean hasCached);

    @WorkerThread
    Object parseCache(String key, byte[] data);

    @MainThread
    void deliveryCache(String key, Object response, boolean hasCached);

}
