/*
 * Holds string settings in a key-to-value map that is filled once, when the single instance is
 * first built. The constructor asks a remote endpoint on a background thread and waits up to 800
 * ms. It decrypts the reply with AESCoder and parses it as JSON, and on success copies the result
 * entries into the map and writes them to shared preferences. On any failure it reads the last
 * saved preferences instead. Each getter then looks up one key and falls back to a built-in
 * default or an app string resource, and initialize must run before the first getInstance because
 * building the instance reads the stored context.
 */
package com.xiaomi.ad.ecom.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.ad.ecom.Common;
import com.xiaomi.ad.ecom.util.AESCoder;
import com.xiaomi.ad.ecom.util.MLog;
import com.xiaomi.adecom.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One singleton pattern getInstance.
 *  get configs from remote server at first preference, if failed, then use local cached configs instead.
 */
public class ServerConfig {

    private static final String TAG = "ServerConfig";

    private static String SHARED_PREFS = "ecommerce";

    /**
     * Set by initialize and read by the constructor and the two resource-backed getters. While it
     * is null, building the instance throws NullPointerException from getSharedPreferences, which
     * nothing here catches.
     */
    private static Context context;

    /**
     * 2-lock single instance
     */
    private static volatile ServerConfig instance = null;

    /**
     * Written only during construction, before the instance is published through the volatile
     * field, and only read afterwards.
     */
    private Map<String ,String> configs = new HashMap<String ,String>();

    /**
     * must invoke initialize method first.
     */
    public static void initialize(Context ctx) {
        context = ctx;
    }


    /**
     * Runs on whichever thread first calls getInstance, while it holds the class lock. That caller
     * can wait up to 800 ms for the server plus the preferences read, and concurrent callers wait
     * with it.
     */
    private ServerConfig() {
        if (loadConfigsFromServer()) {
            // Saved entries are only overwritten or added, never removed, so a key the server
            // stops sending stays in the preferences file and comes back on a later local load.
            saveConfigsToLocal();
        } else {
            // load configs from local instead when request config server failed.
            loadConfigsFromLocal();
        }
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second stops two threads that both saw null from building it twice.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if(instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public String getDefaultShopUrl() {
        String defaultValue = "http://e.ad.example/views/shop.jsp";
        return getValueByKey("ecom_server_default_shop_url", defaultValue);
    }

    public String getDefaultCid() {
        String defaultValue = "1000";
        return getValueByKey("ecom_server_default_cid", defaultValue);
    }

    public String getDefaultSubCid() {
        String defaultValue = "0000";
        return getValueByKey("ecom_server_default_subcid", defaultValue);
    }

    public String getJingdongAppKey() {
        // Needs initialize to have run, since the resource default is read from the stored context
        // even when the key exists in the map.
        String key = context.getString(R.string.com_xiaomi_ad_ecom_jdappkey);
        return getValueByKey("jingdong_app_key", key);
    }

    public String getJingdongAppSecret() {
        String secret = context.getString(R.string.com_xiaomi_ad_ecom_jdappsecret);
        return getValueByKey("jingdong_app_secret", secret);
    }

    public String getJingdongUrlPrefixItem() {
        String defaultValue = "http://item.jd.com/";
        return getValueByKey("jingdong_url_prefix_item", defaultValue);
    }

    public String getTaobaoUrlPrefixItem() {
        String defaultValue = "http://h5.m.taobao.com/awp/core/detail.htm?id=";
        return getValueByKey("taobao_url_prefix_item", defaultValue);
    }

    public String getTaobaoAlimamaPidAccount() {
        String defaultValue = "YOUR_ALIMAMA_ACCOUNT_ID";
        return getValueByKey("taobao_alimama_pid_accountid", defaultValue);
    }

    public String getTaobaoAlimamaPidMedia(String cid) {
        String key = "taobao_alimama_pid_mediaid_of_cid_" + cid;
        String defaultValue = "0";
        return getValueByKey(key, defaultValue);
    }

    /**
     * Looks up the exact cid and subcid key, then walks back toward the per-cid key. Each pass
     * cuts the key at its last underscore while that underscore lies at or past the end of prefix
     * plus cid, so the cid itself is never cut. For cid 1000 and subcid 0000 it tries the key
     * ending _1000_0000, then the key ending _1000, then returns 0; a subcid such as a_b adds the
     * key ending _1000_a between them.
     */
    public String getTaobaoAlimamaPidAdzone(String cid, String subcid) {
        String defaultValue = "0";
        String key = "taobao_alimama_pid_adzoneid_of_cid_subcid_" + cid + "_" + subcid;
        if (!configs.containsKey(key)) {
            int len = ("taobao_alimama_pid_adzoneid_of_cid_subcid_" + cid).length();
            int index;
            while ((index = key.lastIndexOf("_")) >= len) {
                key = key.substring(0, index);
                if (configs.containsKey(key)) {
                    return configs.get(key);
                }
            }
        } else {
            return configs.get(key);
        }
        return defaultValue;
    }

    /**
     * A present key wins even when its value is empty; only a missing key yields the default.
     */
    private String getValueByKey(String key, String defaultValue) {
        return configs.containsKey(key) ? configs.get(key) : defaultValue;
    }

    private boolean loadConfigsFromServer() {
        boolean isLoadSuccess = false;

        JSONObject configJson = null;

        try {
            configJson = getConfigsFromServer();
            // An empty object from a failed or timed-out request has no success field, so it lands
            // in the else branch and the constructor falls back to local storage.
            boolean success = configJson.optBoolean("success", false);
            MLog.d(TAG, "config json:" + configJson.toString());
            if (success) {
                JSONObject jsonResult = configJson.optJSONObject("result");
                // A missing result object makes optJSONObject return null and keys throw
                // NullPointerException, which is caught below, so the call reports failure.
                Iterator<String> itKeys = jsonResult.keys();
                while (itKeys.hasNext()) {
                    String key = itKeys.next();
                    // Every value is stored as text via optString, so numbers and booleans from
                    // the server are kept in their string form.
                    String value = jsonResult.optString(key);
                    configs.put(key, value);
                }
                MLog.i(TAG, "load configs from server finished");
                isLoadSuccess = true;
            } else {
                MLog.i(TAG, "request config server failed. " + configJson.optString("code"));
            }
        } catch (Exception e) {
            MLog.e(TAG, "construct exception:", e);
        }
        return isLoadSuccess;
    }

    private void loadConfigsFromLocal() {

        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        Map<String, ?> data = sp.getAll();

        for (String key : data.keySet()) {
            // Values come back as the Strings written by saveConfigsToLocal; toString keeps any
            // other stored type usable as text.
            String value = data.get(key).toString();
            configs.put(key, value);
        }

        MLog.i(TAG, "load configs from local finished");

    }

    private void saveConfigsToLocal() {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        for (String key : configs.keySet()) {
            String value = configs.get(key);
            editor.putString(key, value);
        }

        // apply writes to disk in the background, so the constructor does not wait for the save.
        editor.apply();

        MLog.i(TAG, "save configs according finished");
    }

    private JSONObject getConfigsFromServer() {
        JSONObject obj = new JSONObject();
        try {
            // The request runs on its own thread so the caller can bound the wait. Any failure
            // inside call returns an empty object rather than throwing.
            FutureTask<JSONObject> task = new FutureTask<JSONObject>(new Callable<JSONObject>() {
                @Override
                public JSONObject call() {
                    JSONObject json = new JSONObject();
                    try {
                        String clientVersion = "&v=";
                        // The version parameter is appended straight to the configured URL, so
                        // that URL must already carry a query string for the leading ampersand to
                        // form a valid query.
                        String reqUrl = Common.ECOM_SERVER_URL_CONFIG + clientVersion + 1.2;
                        MLog.w(TAG, "getConfigsFromServer requestURL: " + reqUrl);
                        URL url = new URL(reqUrl);
                        URLConnection conn = url.openConnection();
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        try {
                            while ((line = br.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                        } finally {
                            br.close();
                        }
                        line = sb.toString();
                        MLog.w(TAG, "requestConfigServer result line:" + line);
                        // The body must be the URL-safe Base64 AES ciphertext that
                        // AESCoder.decrypt expects. A failed decrypt yields null, parsing it then
                        // throws, and the empty object is returned.
                        line = AESCoder.decrypt(line);
                        MLog.w(TAG, "requestConfigServer result line decrypted:" + line);

                        json = new JSONObject(line);

                    } catch (Throwable t) {
                        MLog.e(TAG, "requestConfigServer FutureTask exception:", t);
                    }
                    return json;
                }
            });
            new Thread(task).start();
            // Waits at most 800 ms. On timeout the TimeoutException is caught below and the empty
            // object returned, while the request thread keeps running and its result is dropped.
            obj = task.get(800, TimeUnit.MILLISECONDS);
        }
        catch (Exception e) {
            MLog.e(TAG, "requestConfigServer exception:", e);
        }

        return obj;
    }

}
