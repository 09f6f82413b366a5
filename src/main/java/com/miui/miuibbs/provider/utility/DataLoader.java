package com.miui.miuibbs.provider.utility;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Loads a DataProvider's cache file in the background and loads it again whenever the provider's
 * updater has written it.
 */
public abstract class DataLoader extends AsyncTaskLoader<Object> {

    protected abstract Object loadCache(File cache) throws IOException;

    private final File mCache;

    final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public DataLoader(Context context, File cache) {
        super(context);
        mCache = cache;
    }

    /**
     * A missing or unreadable cache gives null.
     */
    @Override
    public Object loadInBackground() {
        if (!mCache.exists()) {
            return null;
        }
        try {
            return loadCache(mCache);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
