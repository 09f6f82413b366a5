/*
 * Keeps one app-wide AppConfig: the constructor loads it from the JSON string stored in
 * preferences, or uses defaults, and updateAppConfig fetches a fresh one over Volley. A successful
 * response replaces the in-memory config right away. It is written back to preferences only when
 * its version is higher than the stored version. Callers read the current object through
 * getAppConfig, which can change after a fetch completes.
 */
package com.miui.miuibbs.business.configmanager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 各种配置的管理类
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static ConfigManager sInstance;
    //保存App的配置
    private AppConfig mAppConfig;

    private Context mContext = BbsApplication.getContext();

    /**
     * Builds the single instance on first call, which also reads the stored config.
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    private ConfigManager() {
        initConfigFromLocal();
    }

    private void initConfigFromLocal() {
        String tAppConfigStr = PreferencesUtil.getInfoString(mContext, "app_config");
        try {
            // No stored string and malformed JSON both fall back to a fresh AppConfig with its
            // built-in defaults.
            if (StringUtils.isEmpty(tAppConfigStr)) {
                initDefaultConfig();
            } else {
                mAppConfig = new Gson().fromJson(tAppConfigStr, AppConfig.class);
            }
        } catch (JsonSyntaxException e) {
            initDefaultConfig();
        }
    }

    /**
     * 初始化默认配置
     */
    private void initDefaultConfig() {
        mAppConfig = new AppConfig();
    }

    /**
     * 外部调用此方法请求配置，配置内容自动保存
     */
    public void updateAppConfig() {
        initAppConfigFromSever();
    }

    private void initAppConfigFromSever() {
        RequestQueue tQueue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
        // The fixed suffix 310 matches AppConfig's default version.
        final String tPath = ApiManager.getInstance().getPath(Path.KEY_APP_CONFIG) + "/310";
        Request tRequest = new CookieRequest(Request.Method.GET, UriUtil.buildUri(tPath).toString(),
                null, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String tResponse) {
                        try {
                            if (!StringUtils.isEmpty(tResponse)) {
                                // Replaces the config in memory for any parsable body, even one
                                // that is not newer. Example: with stored version 0 and server
                                // version 310, the version and JSON are saved; a later 310
                                // response is used but not saved again.
                                mAppConfig = new Gson().fromJson(tResponse, AppConfig.class);
                                int tLocalVersion = PreferencesUtil.getInt(mContext, "app_config_version",
                                        0);
                                if (tLocalVersion < mAppConfig.getVersion()) {
                                    PreferencesUtil.putInt(mContext, "app_config_version", mAppConfig.getVersion());
                                    saveAppConfig(tResponse);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            CrashReport.postCatchedException(e);
                            LogUtils.errorReport(TAG, UriUtil.buildUri(tPath).toString(), null, null, tResponse);
                        }
                    }
                }, null);
        tQueue.add(tRequest);
    }

    private void saveAppConfig(String appConfig) {
        PreferencesUtil.putInfoString(mContext, "app_config", appConfig);
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

}
