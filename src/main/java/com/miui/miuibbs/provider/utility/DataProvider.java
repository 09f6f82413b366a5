package com.miui.miuibbs.provider.utility;

/**
 * Pairs a loader reading a cache file with an updater fetching into it: each update the updater
 * writes makes the loader deliver the new content.
 */
public class DataProvider {

    private final DataLoader mLoader;
    private final DataUpdater mUpdater;

    public DataProvider(DataLoader loader, DataUpdater updater) {
        mLoader = loader;
        mUpdater = updater;
        mUpdater.registerContentObserver(mLoader.mObserver);
    }

    public DataLoader getLoader() {
        return mLoader;
    }

    /**
     * Fetches the url; append adds the reply to the cached list instead of replacing it.
     */
    public void update(String url, boolean append) {
        mUpdater.remoteLoad(url, append);
    }

    public void shutdown() {
        mUpdater.unregisterContentObserver(mLoader.mObserver);
    }
}
