package com.miui.miuibbs.utility;

/**
 * Where a loader keeps its last reply.
 */
public interface ICacheProvider<T> {
    boolean isCacheAvailable();

    T readCache();

    /**
     * Stores data and returns true when it differs from what was stored.
     */
    boolean writeCache(T data);
}
