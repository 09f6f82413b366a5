package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.UriUtil;

import java.io.File;

/**
 * The feedback topic list, optionally of one feedback module. Pages are numbered from 1.
 */
public class FeedbackListDataProvider extends DataProvider {

    public FeedbackListDataProvider(Context c) {
        super(new TopicListDataProvider.TopicDataLoader(c, getCache(c)),
                new TopicListDataProvider.TopicDataUpdater(c, getCache(c)));
    }

    /**
     * A null fid asks for every module, and a page of -1 for the first page.
     */
    public static String getUpdateUri(String fid, int page) {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FEEDBACK), UriUtil.queryBuilder()
                .put("fid", fid)
                .put("page", page != -1 ? String.valueOf(page) : null)
                .build()).toString();
    }

    private static File getCache(Context c) {
        return new File(c.getCacheDir(), "feedbacks");
    }
}
