package com.miui.miuibbs.provider.option;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free text field of a feedback form.
 */
public class FeedbackTextOption extends FeedbackOption {

    public FeedbackTextOption(JSONObject json) throws JSONException {
        super(json);
    }
}
