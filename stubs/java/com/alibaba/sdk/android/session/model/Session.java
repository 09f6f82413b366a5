// Stand-in for the Alibaba Baichuan SDK's Session: a signed-out session.
package com.alibaba.sdk.android.session.model;

import java.util.Map;

public class Session {
    public boolean isLogin() {
        return false;
    }

    public String getUserId() {
        return null;
    }

    public User getUser() {
        return null;
    }

    public Map<String, Object> getOtherInfo() {
        return null;
    }
}
