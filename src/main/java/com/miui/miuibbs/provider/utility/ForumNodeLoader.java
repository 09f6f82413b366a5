/*
 * Fetches the forum tree and keeps it in the "forum_tree" cache file, which stays fresh for as
 * long as it exists. The reply is read as a ForumNode array.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.util.UriUtil;

import java.io.File;

/**
 * Loads the forum tree as a ForumNode array and keeps it in a file.
 */
public class ForumNodeLoader extends FileCacheLoader {
    private static final String DEFAULT_FILE = "forum_tree";

    public ForumNodeLoader(Context context) {
        // No age is passed, so the cache file never goes stale by time.
        super(context, getUri(), getCache(context));
    }

    private static String getUri() {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FORUM_TREE)).toString();
    }

    private static File getCache(Context context) {
        return new File(context.getCacheDir(), DEFAULT_FILE);
    }

    @Override
    protected Object parseContent(String content) {
        return fromJson(content, ForumNode[].class);
    }
}
