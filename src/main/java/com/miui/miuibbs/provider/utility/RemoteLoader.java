/*
 * Base AsyncTaskLoader that serves parsed data from a cache provider and asks the subclass to
 * fetch when the cache is not available. loadInBackground reads the cache and parses it through
 * the subclass. The subclass's network reply goes to onSuccessResponse, which writes the cache and
 * forces a new load if the data changed. mCacheChanged links these steps: the next load takes and
 * clears it, so a fresh write does not trigger yet another fetch.
 */
package com.miui.miuibbs.provider.utility;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ICacheProvider;
import com.miui.miuibbs.utility.SimpleCacheProvider;

import java.io.IOException;

public abstract class RemoteLoader<T> extends AsyncTaskLoader<Object> {
    private static final String TAG = "RemoteLoader";
    
    private ICacheProvider<T> mCacheProvider = new SimpleCacheProvider<T>();
    private boolean mCacheChanged;

    protected abstract void onRemoteLoad();
    protected abstract Object parseContent(T data);
    
    protected void setCacheProvider(ICacheProvider<T> cacheProvider) {
        mCacheProvider = cacheProvider;
    }
    
    public RemoteLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        // The fetch only starts the request for subclasses that enqueue asynchronously, so this
        // pass still parses whatever readCache returns now. Because of the &&, the flag is only
        // taken and cleared when the cache is unavailable.
        if (!mCacheProvider.isCacheAvailable() && !takeCacheChanged()) {
            remoteLoad();
        }
        return parseContent(mCacheProvider.readCache());
    }
    
    public boolean takeCacheChanged() {
        boolean res = mCacheChanged;
        mCacheChanged = false;
        return res;
    }

    public void remoteLoad() {
        onRemoteLoad();
    }

    @Override
    public void deliverResult(Object data) {
        // Drops results that arrive after a reset or stop, such as a forced reload finishing late.
        if (isReset() || !isStarted()) {
            return;
        }
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh load instead of re-delivering an earlier result.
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

    protected void onSuccessResponse(T data) {
        // writeCache reports whether the stored data changed; only then does a reload run to parse
        // it.
        mCacheChanged = mCacheProvider.writeCache(data);
        if (mCacheChanged) {
            forceLoad();
        }
    }

    protected void onFailureResponse(Throwable throwable) {
        throwable.printStackTrace();
        if (throwable instanceof IOException) {
            UiUtil.showToast(getContext(), R.string.error_no_connection);
        }
    }
}
