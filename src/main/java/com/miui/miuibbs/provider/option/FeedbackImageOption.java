package com.miui.miuibbs.provider.option;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image attachment field of a feedback form.
 */
public class FeedbackImageOption extends FeedbackOption {

    public FeedbackImageOption(JSONObject json) throws JSONException {
        super(json);
    }
}
