/*
 * Fetches one forum's topic types, with fid as the query, and maps the reply to a List of
 * TopicType.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.option.TopicType;
import com.miui.miuibbs.util.UriUtil;

import java.util.List;

/**
 * Loads the topic types of one forum as a List of TopicType.
 */
public class TopicTypeLoader extends SoapLoader {

    public TopicTypeLoader(Context context, String fid) {
        super(context, getUri(fid));
    }

    private static String getUri(String fid) {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_TOPIC_TYPE),
                UriUtil.queryBuilder().put("fid", fid).build()).toString();
    }

    @Override
    protected Object parseContent(String content) {
        // The anonymous TypeToken keeps the List<TopicType> element type, which a class literal
        // would lose.
        return fromJson(content, new TypeToken<List<TopicType>>() {
        }.getType());
    }
}
