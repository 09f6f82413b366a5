// Stand-in for the analytics SDK's Actions.
package com.xiaomi.analytics;

public class Actions {
    public static Action newAdAction(String name) {
        return new Action(name);
    }
}
