/*
 * Parses one post entry from JSON. The message field is a string holding a JSON array, which
 * Message.parseSegment splits into segments. The like state is kept as the string flag "1" or "0".
 */
package com.miui.miuibbs.business.circle.circlelist;

import com.miui.miuibbs.base.BBSBaseResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MostLikePost extends BBSBaseResult{

    public final static String MESSAGE = "message";
    public final static String LIKES = "likes";
    public final static String IS_LIKED = "isliked";
    public final static String PID = "pid";
    public final static String IS_LIKE = "1";
    public final static String IS_NOT_LIKE = "0";

    public final static String TID = "tid";

    private List<Message> message;
    public int likes;
    public String isLiked;
    public String pid;
    public String tid;


    public MostLikePost(JSONObject json) throws JSONException {
        // getString throws JSONException when message is absent, while the opt calls fall back to
        // 0 or an empty string.
        message = Message.parseSegment(json.getString(MESSAGE));
        likes = json.optInt(LIKES);
        isLiked = json.optString(IS_LIKED);
        pid = json.optString(PID);
        tid = json.optString(TID);
    }

    public List<Message> getMessage() {
        return message;
    }

    public int getLikes(){
        return likes;
    }

    public boolean isLiked(){
        // Any value other than exactly "1", an empty string included, counts as not liked.
        return IS_LIKE.equals(isLiked);
    }
}
