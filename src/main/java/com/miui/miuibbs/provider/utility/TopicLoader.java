/*
 * Fetches one topic's head by tid, using the URI that EnTopicLoader builds. A reply without a tid
 * is read again as a BizResult so that the server's desc can reach the error callback, and the
 * loader then gives null.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.provider.Topic;

import java.lang.ref.WeakReference;

/**
 * Loads a topic's head. A reply without a tid is an error reply, and its desc goes to the
 * callback.
 */
public class TopicLoader extends SoapLoader {

    public TopicLoader(Context context, String tid, ErrorCallback callback) {
        this(context, tid, callback, null);
    }

    public TopicLoader(Context context, String tid, ErrorCallback callback, String label) {
        super(context, EnTopicLoader.getUri(tid));
        // The callback is held only weakly, so the loader does not keep it alive. If it has been
        // collected by the time the reply is parsed, no error is reported.
        mErrorCallbackWeakRef = new WeakReference<ErrorCallback>(callback);
        mRequestTag = label;
    }

    @Override
    protected Object parseContent(String content) {
        if (content == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Topic topic = gson.fromJson(content, Topic.class);
            // A reply that parses but has no tid counts as an error reply, not as a topic.
            if (topic == null || topic.getTid() == null) {
                BizResult res = gson.fromJson(content, BizResult.class);
                ErrorCallback callback = mErrorCallbackWeakRef.get();
                if (callback != null && res != null) {
                    callback.onErrorCallback(res.getDesc());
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
