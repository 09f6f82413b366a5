package com.miui.miuibbs.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The topic categories the signed-in user subscribes to. The list is kept in the info preferences
 * and synced with the server through Path1/SYNC_SUBSCRIBES: a GET returns a JSON array of topic
 * names, a POST with "topic" adds one.
 */
public class SubscribeManager {
    private static final String KEY_SUBSCRIBES = "subscribes";

    /**
     * Title string of each topic that can be subscribed to. Topics missing here count as
     * subscribed, so the subscribe bar is not offered for them.
     */
    public static final Map<String, Integer> SUBSCRIBES_TITLE = new HashMap<String, Integer>();

    static {
        SUBSCRIBES_TITLE.put("tips", R.string.subscribe_title_tips);
        SUBSCRIBES_TITLE.put("update", R.string.subscribe_title_update);
    }

    private static SubscribeManager mInstance;

    private Context mContext;

    private SubscribeManager(Context context) {
        mContext = context;
    }

    public static SubscribeManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SubscribeManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Replaces the stored list with the server's. Signed out, nothing is sent.
     */
    public void fetchSubscribeTopics() {
        Map<String, String> cookies = BbsAccountManager.getInstance(mContext).getAccountCookie();
        if (cookies == null) {
            return;
        }
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SYNC_SUBSCRIBES)).toString();
        getQueue().add(new CookieRequest(url, cookies, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String[] topics = new Gson().fromJson(response, String[].class);
                    if (topics != null) {
                        saveTopics(new ArrayList<String>(Arrays.asList(topics)));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }, null));
    }

    public boolean isSubscribed(String topic) {
        return topic == null || !SUBSCRIBES_TITLE.containsKey(topic) || getTopics().contains(topic);
    }

    /**
     * Adds topic to the stored list at once and tells the server.
     */
    public void updateOneSubscribe(String topic) {
        ArrayList<String> topics = getTopics();
        if (topic == null || topics.contains(topic)) {
            return;
        }
        topics.add(topic);
        saveTopics(topics);
        Map<String, String> cookies = BbsAccountManager.getInstance(mContext).getAccountCookie();
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SYNC_SUBSCRIBES)).toString();
        getQueue().add(new CookieRequest(Request.Method.POST, url,
                UriUtil.queryBuilder().put("topic", topic).build(), cookies, null, null));
    }

    private ArrayList<String> getTopics() {
        return PreferencesUtil.getStringList(PreferencesUtil.getInfoPreferences(mContext), KEY_SUBSCRIBES);
    }

    private void saveTopics(ArrayList<String> topics) {
        PreferencesUtil.putStringList(PreferencesUtil.getInfoPreferences(mContext), topics, KEY_SUBSCRIBES);
    }

    private com.android.volley.RequestQueue getQueue() {
        return ((BbsApplication) mContext).getQueue();
    }
}
