package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.utility.ICacheProvider;
import com.miui.miuibbs.utility.Util;

import java.io.File;
import java.io.IOException;

/**
 * A SoapLoader whose replies are kept in a file. The file counts as fresh for maxAge ms after it
 * was written (always, when no age is given); a stale or missing file makes the loader fetch.
 */
public abstract class FileCacheLoader extends SoapLoader {

    public FileCacheLoader(Context context, String url, File cache) {
        this(context, url, cache, -1);
    }

    public FileCacheLoader(Context context, String url, File cache, long maxAge) {
        super(context, url);
        setCacheProvider(new FileCacheProvider(cache, maxAge));
    }

    private static class FileCacheProvider implements ICacheProvider<String> {
        private final File mFile;
        private final long mMaxAge;

        FileCacheProvider(File file, long maxAge) {
            mFile = file;
            mMaxAge = maxAge;
        }

        @Override
        public boolean isCacheAvailable() {
            return mFile.exists() && (mMaxAge < 0
                    || System.currentTimeMillis() - mFile.lastModified() < mMaxAge);
        }

        /**
         * Returns null when there is no file or it can't be read.
         */
        @Override
        public String readCache() {
            if (!mFile.exists()) {
                return null;
            }
            try {
                return Util.readFile(mFile);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Writes the reply and reports whether the content changed. The file is written even for
         * an equal reply, so it stays fresh.
         */
        @Override
        public boolean writeCache(String data) {
            if (data == null) {
                return false;
            }
            boolean changed = !data.equals(readCache());
            try {
                Util.writeFile(mFile, data);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return changed;
        }
    }
}
