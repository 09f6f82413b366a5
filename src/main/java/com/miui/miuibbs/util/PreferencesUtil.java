/*
 * Wraps the app's SharedPreferences files: the default file for typed settings, a private info
 * file for strings, and a private draft file that keeps feedback, topic and ask-question drafts
 * under fixed keys. Each draft kind has save, restore and clear calls, and restore gives null when
 * nothing is stored or the text cannot be read. String lists are stored as numbered keys under a
 * shared prefix. Writes go through apply, so reads in the same process see them at once while the
 * disk write happens in the background.
 */
package com.miui.miuibbs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.miui.miuibbs.provider.FeedbackDraft;
import com.miui.miuibbs.provider.TopicDraft;
import com.miui.miuibbs.business.qanda.askquestion.AskQuestionDraft;

import java.util.ArrayList;

public class PreferencesUtil {
    public static final String KEY_INSTALLED_VERSION = "installed_version";
    public static final String KEY_SEARCH_RECORD = "search_record";
    public static final String KEY_MY_DEVICE_INFO = "my_device_info";
    public static final String KEY_CTA_NO_PROMPT = "cta_no_prompt";
    public static final String KEY_INIT_SUBSCRIBE = "init_subscribe_switch";
    public static final String KEY_ACCOUNT_INFO = "account_info";
    public static final String KEY_CHECK_IN_TIME = "check_in_time";
    public static final String KEY_ENABLE_THREAD_AD = "enable_thread_ad";
    public static final String KEY_ENABLE_THREAD_LIST_AD = "enable_thread_list_ad";

    public static final String KEY_BACK_TOP_HINT_FORUM = "back_top_hint_forum";
    public static final String KEY_BACK_TOP_HINT_TOPIC = "back_top_hint_topic";
    public static final String KEY_BACK_TOP_HINT_RECOMMEND = "back_top_hint_recommend";
    public static final String KEY_BACK_TOP_HINT_FORUMVIEW = "back_top_hint_forumview";
    public static final String KEY_FORUM_AD_INDEX = "forum_ad_index";
    public static final String KEY_RECOMMEND_AD_INDEX = "recommend_ad_index";
    public static final String KEY_IMEI_MD5 = "imei_md5";

    public static final String PREFERENCES_DRAFT = "draft";// 发帖草稿
    public static final String PREFERENCES_INFO = "info";// 信息设置,包括所有信息设置

    private PreferencesUtil() {
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getInfoPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_INFO, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDraftPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_DRAFT, Context.MODE_PRIVATE);
    }

    public static void saveFeedbackDraft(Context context, FeedbackDraft feedbackDraft) {
        // Stored as the draft's own JSON text, replacing any earlier feedback draft.
        getDraftPreferences(context).edit().putString("feedback_draft", feedbackDraft.toJson()).apply();
    }

    /**
     * Null when no feedback draft is stored; otherwise whatever FeedbackDraft.fromJson makes of
     * the stored text.
     */
    public static FeedbackDraft restoreFeedbackDraft(Context context) {
        String draftJson = getDraftPreferences(context).getString("feedback_draft", null);
        FeedbackDraft draft;
        if (draftJson != null) {
            draft = FeedbackDraft.fromJson(draftJson);
        } else {
            draft = null;
        }
        return draft;
    }

    public static void clearFeedbackDraft(Context context) {
        getDraftPreferences(context).edit().remove("feedback_draft").apply();
    }

    /**
     * True whenever the key exists, even if its text could not be restored.
     */
    public static boolean hasFeedbackDraft(Context context) {
        return getDraftPreferences(context).contains("feedback_draft");
    }

    /**
     * The topic draft is kept as JSON: subject, message (HTML text), fid and typeid.
     */
    public static void saveTopicDraft(Context context, TopicDraft topicDraft) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("subject", topicDraft.getSubject());
            // JSONObject.put with a null value removes the key, so a null message or subject is
            // simply absent and restore falls back to its defaults.
            json.put("message", topicDraft.getMessage() == null ? null : topicDraft.getMessage().toString());
            json.put("fid", topicDraft.getFid());
            json.put("typeid", topicDraft.getTypeId());
            getDraftPreferences(context).edit().putString("topic_draft", json.toString()).apply();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    public static TopicDraft restoreTopicDraft(Context context) {
        String draftJson = getDraftPreferences(context).getString("topic_draft", null);
        if (draftJson == null) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(draftJson);
            // optString fills in missing keys: subject, fid and typeid become null, message
            // becomes empty.
            TopicDraft draft = new TopicDraft(json.optString("subject", null), json.optString("message", ""),
                    json.optString("fid", null));
            draft.setTypeId(json.optString("typeid", null));
            return draft;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public static void clearTopicDraft(Context context) {
        getDraftPreferences(context).edit().remove("topic_draft").apply();
    }

    public static boolean hasTopicDraft(Context context) {
        return getDraftPreferences(context).contains("topic_draft");
    }

    /**
     * A draft that fails to pack is not written, so any earlier one stays stored.
     */
    public static void saveAskQuestionDraft(Context context, AskQuestionDraft draft) {
        try {
            getDraftPreferences(context).edit().putString("ask_question_draft",
                    AskQuestionDraft.packAskQuestionDraft(draft)).apply();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no draft is stored or the stored one cannot be read.
     */
    public static AskQuestionDraft restoreAskQuestion(Context context) {
        try {
            return AskQuestionDraft.parseAskQuestionDraft(getDraftPreferences(context).getString("ask_question_draft", null));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public static void clearAskQuestionDraft(Context context) {
        getDraftPreferences(context).edit().remove("ask_question_draft").apply();
    }

    /**
     * Writes each element under listKey plus its index, then removes the indexes the old list used
     * beyond the new size so no stale tail survives; e.g. a stored 3-item list replaced by 1 item
     * writes key0 and removes key1 and key2. A null list changes nothing, and all edits go in one
     * apply.
     */
    public static void putStringList(SharedPreferences sharedPreferences,
                                     ArrayList<String> list, String listKey) {

        if (list != null) {
            ArrayList<String> old = getStringList(sharedPreferences, listKey);
            int length = list.size();
            Editor e = sharedPreferences.edit();
            for (int i = 0; i < length; i++) {
                e.putString(listKey + String.valueOf(i), list.get(i));
            }
            length = old.size();
            for (int i = list.size(); i < length; i++) {
                e.remove(listKey + String.valueOf(i));
            }
            e.apply();
        }
    }

    /**
     * Reads listKey0, listKey1 and on until the first missing index, so a gap ends the list early
     * and an absent list gives an empty one.
     */
    public static ArrayList<String> getStringList(SharedPreferences sharedPreferences,
                                                  String listKey) {
        ArrayList<String> list = new ArrayList<String>();
        int i = 0;
        String key = null;
        do {
            key = sharedPreferences.getString(listKey + String.valueOf(i++), null);
            if (key != null) {
                list.add(key);
            }
        } while (key != null);
        return list;
    }

    public static void putInfoString(Context context, String key, String value) {
        getInfoPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key has never been set in the info file.
     */
    public static String getInfoString(Context context, String key) {
        return getInfoPreferences(context).getString(key, null);
    }

    // 永久存储数据
    public static void putLong(Context context, String key, long value) {
        Editor e = getDefaultPreferences(context).edit();
        e.putLong(key, value);
        e.apply();
    }

    /**
     * SharedPreferences typed getters throw ClassCastException when the key holds a value of
     * another type, so each key must keep one type across putLong, putInt and putBoolean.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return getDefaultPreferences(context).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        Editor e = getDefaultPreferences(context).edit();
        e.putBoolean(key, value);
        e.apply();
    }

    public static void putInt(Context context, String key, int value) {
        getDefaultPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getDefaultPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getDefaultPreferences(context).getBoolean(key, defaultValue);
    }

}
