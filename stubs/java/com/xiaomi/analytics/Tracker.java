// Stand-in for the analytics SDK's Tracker: tracks nothing and sends nothing.
package com.xiaomi.analytics;

public class Tracker {
    Tracker() {
    }

    public void track(Action action) {
    }
}
