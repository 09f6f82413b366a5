/*
 * Fetches the feedback form's option list and keeps the raw reply in a cache file that counts as
 * fresh for one day. It parses the array into a map from option id to the option that
 * FeedbackOption.format builds. An optional label becomes the request tag.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.option.FeedbackOption;
import com.miui.miuibbs.util.UriUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the feedback form's options, keyed by option id. The reply is cached for a day.
 */
public class FeedbackOptionLoader extends FileCacheLoader {
    /**
     * Every instance uses this one file name, so all of them read and write the same cached reply.
     */
    private static final String DEFAULT_FILE = "feedback_options";

    public FeedbackOptionLoader(Context context) {
        this(context, null);
    }

    public FeedbackOptionLoader(Context context, String label) {
        // 86400000 ms is 24 × 3600 × 1000, one day. A file written less than a day ago is read
        // instead of fetching again.
        super(context, getUri(), getCache(context), 86400000L);
        // Null when the one-argument constructor is used.
        mRequestTag = label;
    }

    private static String getUri() {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FEEDBACK_OPTION)).toString();
    }

    private static File getCache(Context context) {
        return new File(context.getCacheDir(), DEFAULT_FILE);
    }

    /**
     * An option that fails to parse is skipped; a reply that is not an array gives null.
     */
    @Override
    protected Object parseContent(String content) {
        if (content == null) {
            return null;
        }
        // Options are keyed by optionid, so a later entry with the same id replaces an earlier
        // one.
        Map<Integer, FeedbackOption> options = new HashMap<Integer, FeedbackOption>();
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0, len = array.length(); i < len; i++) {
                // One entry that format rejects is logged and skipped, so the other options still
                // load.
                try {
                    FeedbackOption option = FeedbackOption.format(array.getJSONObject(i));
                    options.put(option.optionid, option);
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return options;
    }
}
