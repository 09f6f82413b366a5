/*
 * Fetches one feedback topic's details by putting its tid on the feedback path's query, and parses
 * the reply into a Feedback.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.Feedback;
import com.miui.miuibbs.util.UriUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the feedback details of a feedback topic.
 */
public class FeedbackLoader extends SoapLoader {

    public FeedbackLoader(Context context, String tid) {
        super(context, getUri(tid));
    }

    private static String getUri(String tid) {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FEEDBACK),
                UriUtil.queryBuilder().put("tid", tid).build()).toString();
    }

    /**
     * A reply that is not a feedback object gives null.
     */
    @Override
    protected Object parseContent(String content) {
        // Null content gives null without any parsing.
        if (content == null) {
            return null;
        }
        // Text that is not a JSON object throws at the JSONObject constructor and ends in the
        // catch, giving null.
        try {
            return new Feedback(new JSONObject(content));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
