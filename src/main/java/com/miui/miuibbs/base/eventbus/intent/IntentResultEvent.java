package com.miui.miuibbs.base.eventbus.intent;

import java.util.HashMap;

/**
 * One message on the bus: listeners whose key equals mKeyIdentifier get the params.
 */
public class IntentResultEvent {
    public String mKeyIdentifier;
    private HashMap<String, String> mParams = new HashMap<String, String>();

    public IntentResultEvent(String keyIdentifier) {
        mKeyIdentifier = keyIdentifier;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    public void setParams(HashMap<String, String> params) {
        // A null map is kept out so listeners always get a map.
        mParams = params == null ? new HashMap<String, String>() : params;
    }
}
