/*
 * Fetches the flat forum list and keeps the reply in the "forums" cache file. No age is given, so
 * the file counts as fresh for as long as it exists. The reply maps to a List of Forum.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.util.UriUtil;

import java.io.File;
import java.util.List;

/**
 * Loads the flat forum list as a List of Forum and keeps it in a file.
 */
public class ForumLoader extends FileCacheLoader {
    private static final String DEFAULT_FILE = "forums";

    public ForumLoader(Context context) {
        super(context, getUri(), getCache(context));
    }

    private static String getUri() {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FORUM_LIST)).toString();
    }

    private static File getCache(Context context) {
        return new File(context.getCacheDir(), DEFAULT_FILE);
    }

    @Override
    protected Object parseContent(String content) {
        // The anonymous TypeToken keeps the List<Forum> element type, which a class literal cannot
        // carry.
        return fromJson(content, new TypeToken<List<Forum>>() {
        }.getType());
    }
}
