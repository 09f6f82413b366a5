/*
 * Groups every config section into one object, plus a version number; ConfigManager builds it from
 * JSON with Gson. Each section getter creates a default section when its field is null, so callers
 * never get null.
 */
package com.miui.miuibbs.business.configmanager;

/**
 * App的配置类
 */
public class AppConfig {

    private AdConfig adConfig = new AdConfig();
    private CircleRecommendConfig circleRecommendConfig = new CircleRecommendConfig();
    private ForumConfig forumConfig = new ForumConfig();
    private ThreadConfig threadConfig = new ThreadConfig();
    private UrlConfig urlConfig = new UrlConfig();
    /**
     * 310 matches the number ConfigManager appends to the request path; a server config is saved
     * only when its version beats the stored one.
     */
    private int version = 310;
    /**
     * Left unset here; getGroupConfig builds it on first use if the JSON lacked it.
     */
    private GroupConfig groupConfig;

    public AdConfig getAdConfig() {
        if (adConfig == null) {
            adConfig = new AdConfig();
        }
        return adConfig;
    }

    public CircleRecommendConfig getCircleRecommendConfig() {
        if (circleRecommendConfig == null) {
            circleRecommendConfig = new CircleRecommendConfig();
        }
        return circleRecommendConfig;
    }

    public ForumConfig getForumConfig() {
        if (forumConfig == null) {
            forumConfig = new ForumConfig();
        }
        return forumConfig;
    }

    public ThreadConfig getThreadConfig() {
        if (threadConfig == null) {
            threadConfig = new ThreadConfig();
        }
        return threadConfig;
    }

    public UrlConfig getUrlConfig() {
        if (urlConfig == null)
            urlConfig = new UrlConfig();
        return urlConfig;
    }

    public GroupConfig getGroupConfig() {
        if (groupConfig == null)
            groupConfig = new GroupConfig();
        return groupConfig;
    }

    public int getVersion() {
        return version;
    }
}
