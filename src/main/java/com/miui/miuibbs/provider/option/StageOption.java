package com.miui.miuibbs.provider.option;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build stage choice that can preselect the item named like the running build's type.
 */
public class StageOption extends FeedbackSelectOption {

    public static final String ID = String.valueOf(STAGE);

    public StageOption(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Returns the index of the item named like the build type, or -1.
     */
    public int indexOfStage() {
        return items.indexOf(searchItemByName(android.os.Build.TYPE));
    }
}
