/*
 * Loads the app's configuration once per process into a static AppConfig. It prefers a server
 * fetch, then a copy cached in preferences under "app_config", then built-in defaults. The first
 * getInstance call runs the constructor, which asks needUpdate. If the cached copy is missing,
 * unparseable, below version 292 or over a day old, it queues a Volley GET; success stamps and
 * saves the result, and failure loads the local copy. The request is asynchronous, so sAppConfig
 * can be null after construction; until then getAppConfig rereads preferences or defaults.
 */
package com.miui.miuibbs.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.AdConfig;
import com.miui.miuibbs.provider.AppConfig;
import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.provider.ForumConfig;
import com.miui.miuibbs.provider.ThreadConfig;
import com.miui.miuibbs.provider.UrlConfig;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UriUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {
    private static final String TAG = "ConfigManager";

    private Context mContext;

    /**
     * Shared by all instances; set by initConfigFromLocal, initDefaultConfig or the network
     * callback, and null until one of them runs.
     */
    private static AppConfig sAppConfig;

    private static ConfigManager sInstance;

    private ConfigManager(Context context) {
        mContext = context;

        if (needUpdate()) {
            initAppConfigFromSever();
        } else {
            initConfigFromLocal();
        }
    }

    /**
     * The stored application context is what initAppConfigFromSever casts to BbsApplication to
     * reach the shared request queue.
     */
    public static ConfigManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ConfigManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private void initAppConfigFromSever() {
        RequestQueue queue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
        // The config id 292 is the same number needUpdate requires as a minimum version and the
        // default config carries.
        final String tPath = ApiManager.getInstance().getPath(Path.KEY_APP_CONFIG) + "/292";
        CookieRequest request = new CookieRequest(Request.Method.GET, UriUtil
                .buildUri(tPath).toString(),
                null, null, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // Gson yields null for an empty body, in which case the cached or default
                    // config is loaded instead of saving nothing.
                    sAppConfig = gson.fromJson(response, AppConfig.class);
                    if (null == sAppConfig) {
                        initConfigFromLocal();
                        return;
                    }
                    // This timestamp is what needUpdate compares against to skip refetching within
                    // a day.
                    sAppConfig.setLastUpdate(System.currentTimeMillis());
                    saveAppConfig(new Gson().toJson(sAppConfig));
                } catch (JsonSyntaxException e) {
                    // On malformed JSON the exception is reported and the body logged; sAppConfig
                    // keeps its previous value, so getAppConfig may fall back to preferences.
                    CrashReport.postCatchedException(e);
                    LogUtils.errorReport(TAG, UriUtil.buildUri(tPath).toString(), null, null, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the stored config, or the defaults, in effect.
                initConfigFromLocal();
            }
        });

        queue.add(request);
    }

    private boolean needUpdate() {
        String appConfigString = PreferencesUtil.getInfoString(mContext, "app_config");

        boolean needUpdate = true;
        try {
            AppConfig appConfig = new Gson().fromJson(appConfigString, AppConfig.class);
            if (null != appConfig) {
                // Example: a copy saved with version 292 at time T is reused until T + 86,400,000
                // ms; a copy with version 291 or an unparseable one triggers a fetch.
                if (292 <= appConfig.getVersion()) {
                    // refresh at most once a day
                    if ((System.currentTimeMillis() - appConfig.getLastUpdate()) <= 86400000L) {
                        needUpdate = false;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed stored JSON keeps needUpdate true, so a fresh server copy can replace it.
            e.printStackTrace();
        }

        return needUpdate;
    }

    private void initConfigFromLocal() {
        String appConfigString = PreferencesUtil.getInfoString(mContext, "app_config");

        try {
            sAppConfig = new Gson().fromJson(appConfigString, AppConfig.class);
            if (null == sAppConfig) {
                initDefaultConfig();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            initDefaultConfig();
        }
    }

    private void initDefaultConfig() {
        sAppConfig = getAppConfigFromDefault();
    }
    
    private void saveAppConfig (String appConfig) {
        PreferencesUtil.putInfoString(mContext, "app_config", appConfig);
    }

    public AppConfig getAppConfig() {
        // While the fetch is pending this rereads preferences on every call, since the result is
        // not stored in sAppConfig; a JsonSyntaxException from stored data reaches the caller
        // here.
        return null == sAppConfig ? getAppConfigFromPreference() : sAppConfig;
    }

    private AppConfig getAppConfigFromPreference() throws JsonSyntaxException {
        String appConfigString = PreferencesUtil.getInfoString(mContext, "app_config");

        AppConfig appConfig = new Gson().fromJson(appConfigString, AppConfig.class);
        if (null == appConfig) {
            appConfig = getAppConfigFromDefault();
        }

        return appConfig;
    }

    private AppConfig getAppConfigFromDefault() {
        final int MAX_SUBJECT_LENGTH = 25;
        final int MIN_SUBJECT_LENGTH = 5;

        // 512 × 1024 = 524,288 bytes.
        final long GIF_AUTO_PLAY_LIMIT = 512 * 1024;

        ThreadConfig threadConfig = new ThreadConfig(null,
                GIF_AUTO_PLAY_LIMIT, MAX_SUBJECT_LENGTH, MIN_SUBJECT_LENGTH, new int[]{5, 10, 20, 30, 40, 50, 70, 100});

        // Double-brace initialization builds an anonymous ArrayList subclass holding these package
        // names for UrlConfig.
        List<String> mAllowForwarding = new ArrayList<String>() {
            {
                add("com.miui.miuibbs");
                add("com.android.thememanager");
                add("com.xiaomi.market");
                add("com.miui.securityadd");
                add("com.xiaomi.pass");
                add("com.xiaomi.gamecenter");
                add("com.miui.tsmclient");
                add("com.sina.weibo");
            }
        };

        UrlConfig urlConfig = new UrlConfig(mAllowForwarding);

        String configForumName, configForumUrl;
        // The default forum name and link depend on whether the build is on the English channel.
        if (Util.isEnglishChannel()) {
            configForumName = "Off-topic";
            configForumUrl = "http://en.forum.example/forum-10-1.html";
        } else {
            configForumName = "极客播报";
            configForumUrl = "http://www.forum.example/forum-39-1.html";
        }

        Forum forum = new Forum(configForumName, configForumUrl);

        ForumConfig forumConfig = new ForumConfig(forum);

        AdConfig adConfig = new AdConfig(1000L);

        // Built with version 292, the value needUpdate checks for.
        return new AppConfig(adConfig, forumConfig, threadConfig, urlConfig, 292);
    }
}
