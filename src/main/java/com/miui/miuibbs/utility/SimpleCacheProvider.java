package com.miui.miuibbs.utility;

/**
 * Keeps the last reply in memory for the loader's lifetime.
 */
public class SimpleCacheProvider<T> implements ICacheProvider<T> {
    private T mData;

    @Override
    public boolean isCacheAvailable() {
        return mData != null;
    }

    @Override
    public T readCache() {
        return mData;
    }

    @Override
    public boolean writeCache(T data) {
        boolean changed = mData == null ? data != null : !mData.equals(data);
        mData = data;
        return changed;
    }
}
