/*
 * Fetches the filter groups of one forum, named by fid in the query, from the forum-filter path.
 * The inherited fromJson maps the reply to a ForumFilterInfo array.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.ForumFilterInfo;
import com.miui.miuibbs.util.UriUtil;

/**
 * Loads the filter groups of one forum as a ForumFilterInfo array.
 */
public class ForumFilterLoader extends SoapLoader {

    public ForumFilterLoader(Context context, String fid) {
        super(context, getUri(fid));
    }

    /**
     * fid is the only query parameter.
     */
    private static String getUri(String fid) {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FORUM_FILTER),
                UriUtil.queryBuilder().put("fid", fid).build()).toString();
    }

    @Override
    protected Object parseContent(String content) {
        return fromJson(content, ForumFilterInfo[].class);
    }
}
