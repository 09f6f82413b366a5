package com.miui.miuibbs.provider.option;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System version choice that can preselect the item named like the running build.
 */
public class VersionOption extends FeedbackSelectOption {

    public static final String ID = String.valueOf(VERSION_2);

    public VersionOption(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Returns the index of the item named like the build's incremental version, or -1.
     */
    public int indexOfVersion() {
        return items.indexOf(searchItemByName(android.os.Build.VERSION.INCREMENTAL));
    }
}
