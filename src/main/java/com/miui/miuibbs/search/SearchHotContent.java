package com.miui.miuibbs.search;

import com.miui.miuibbs.provider.Topic;

/**
 * Reply of the hot-search request: the hot words and the hot topics.
 */
public class SearchHotContent {
    private String[] word;
    private Topic[] thread;

    public String[] getWord() {
        return word;
    }

    public Topic[] getThread() {
        return thread;
    }
}
