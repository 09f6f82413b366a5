/*
 * Callbacks for BBSCache.get: a hit flag, parsing on a worker thread, then the result.
 */
package com.miui.miuibbs.base.cache;

public interface OnCacheListener<T> {

    void onCached(boolean hasCached);

    T onParse(byte[] data);

    void onResponse(T response, boolean hasCached);

}
