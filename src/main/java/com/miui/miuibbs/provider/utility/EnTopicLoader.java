/*
 * Loads one topic by its tid through SoapLoader's cookie request and parses the body with Gson. A
 * body that parses but has no tid is read a second time as a BizResult, whose description goes to
 * the optional error callback, and the loader then yields null.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.UriUtil;

import java.util.Map;

public class EnTopicLoader extends SoapLoader {
    /**
     * Stays null with the two-argument constructor, so error descriptions are then dropped.
     */
    private SoapLoader.ErrorCallback mErrorCallback;

    public EnTopicLoader(Context context, String tid) {
        super(context, getUri(tid));
    }
    
    public EnTopicLoader(Context context, String tid, SoapLoader.ErrorCallback callback) {
        super(context, getUri(tid));
        mErrorCallback = callback;
    }

    public EnTopicLoader(Context context, String tid, SoapLoader.ErrorCallback callback, String label) {
        this(context, tid, callback);
        // Set after the delegating constructor, so SoapLoader tags later requests with it and
        // onDestroy can cancel them.
        mRequestTag = label;
    }
    
    /**
     * Static because it must run inside the super(...) argument, before the instance exists.
     */
    static String getUri(String tid) {
        Map<String, String> queries = UriUtil.queryBuilder()
                .put("tid", tid)
                .build();
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_TOPIC), queries).toString();
    }

    @Override
    protected Object parseContent(String content) {
        if(content == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Topic topic = gson.fromJson(content, Topic.class);
            // A missing tid marks the body as an error reply rather than a topic.
            if(topic.getTid() == null) {
                BizResult res = gson.fromJson(content, BizResult.class);
                if (mErrorCallback != null) {
                    mErrorCallback.onErrorCallback(res.getDesc());
                }
                return null;
            }
            return topic;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
