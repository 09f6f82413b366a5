// Stand-in for the analytics SDK's Action: collects parameters.
package com.xiaomi.analytics;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final String mName;
    private final Map<String, Object> mParams = new HashMap<String, Object>();

    Action(String name) {
        mName = name;
    }

    public Action addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Action addParam(String key, long value) {
        mParams.put(key, value);
        return this;
    }
}
