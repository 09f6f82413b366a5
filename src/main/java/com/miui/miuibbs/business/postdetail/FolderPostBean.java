package com.miui.miuibbs.business.postdetail;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.provider.AccountInfo;
import com.miui.miuibbs.provider.Segment;
import com.miui.miuibbs.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the post detail list. itemType 0 is a post; 1, 2 and 3 are rows the list adds itself
 * (hot title, all-replies title with the sort button, and the no-reply placeholder) and carry no
 * post data.
 */
public class FolderPostBean {
    public static final int ITEM_TYPE_POST = 0;
    public static final int ITEM_TYPE_HOT_TITLE = 1;
    public static final int ITEM_TYPE_ALL_TITLE = 2;
    public static final int ITEM_TYPE_EMPTY = 3;

    public int itemType = ITEM_TYPE_POST;
    public String pid;
    public String tid;
    public String author;
    public String authorid;
    /**
     * Milliseconds; the server sends seconds.
     */
    public long dateline;
    public List<Segment> msgSegments;
    public long position;
    public String groupid;
    public String grouptitle;
    public String fromClient;
    public int likes;
    /**
     * "1" when the current user likes the post.
     */
    public String isliked = "0";

    public FolderPostBean(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Reads one entry of a post list reply; the message is the segment array.
     */
    public FolderPostBean(JSONObject object) throws JSONException {
        pid = object.getString("pid");
        tid = object.getString("tid");
        author = object.optString("author");
        authorid = object.optString("authorid");
        dateline = parseLong(object.optString("dateline")) * 1000;
        msgSegments = Segment.parseSegment(object.getString("message"));
        position = parseLong(object.optString("position"));
        groupid = object.optString("groupid");
        grouptitle = object.optString("grouptitle");
        fromClient = object.optString("fromClient");
        likes = (int) parseLong(object.optString("likes"));
        isliked = object.optString("isliked", "0");
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPid() {
        return pid;
    }

    public boolean isLiked() {
        return "1".equals(isliked);
    }

    /**
     * True when the signed-in user wrote this post.
     */
    public boolean isDeleteByAuthor() {
        if (itemType != ITEM_TYPE_POST || StringUtils.isEmpty(authorid)
                || !BbsAccountManager.getInstance().isLogin()) {
            return false;
        }
        AccountInfo tAccountInfo = BbsAccountManager.getInstance().queryAccountInfo();
        return tAccountInfo != null && authorid.equals(tAccountInfo.getUid());
    }

    /**
     * Only the author may delete a post from this list.
     */
    public boolean canBeDeleted() {
        return isDeleteByAuthor();
    }
}
