/*
 * Holds thread settings: optional default options, a GIF autoplay size limit, subject length
 * bounds and reward values.
 */
package com.miui.miuibbs.business.configmanager;

import java.util.Map;

public class ThreadConfig {
    /**
     * Stays null unless the JSON supplies it, so callers must handle null.
     */
    private Map<Integer, Integer> defaultOptions = null;
    /**
     * 512 × 1024 = 524288.
     */
    private long gifAutoPlayLimit = 512 * 1024;//图片大小控制，小于此限制，图片内部自动播放
    private int minSubjectLength = 5;
    private int maxSubjectLength = 25;
    private int[] rewards = new int[]{5, 10, 20, 30, 40, 50, 70, 100};

    public Map<Integer, Integer> getDefaultOptions() {
        return defaultOptions;
    }

    public long getGifAutoPlayLimit() {
        return gifAutoPlayLimit;
    }

    public int getMaxSubjectLength() {
        return maxSubjectLength;
    }

    public int getMinSubjectLength() {
        return minSubjectLength;
    }

    public int[] getRewards() {
        return rewards;
    }

}
