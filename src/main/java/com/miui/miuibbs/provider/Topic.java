/*
 * Holds one forum thread as read from the server's topic data, along with column-name keys,
 * subject length limits and a table from stamp codes to label string resources. Instance fields
 * are filled from outside the class. The getters convert the dateline and lastpost values, which
 * are in seconds, to milliseconds, and format them as relative time through FormatUtil. The static
 * helpers work only on a stamp code: getStampString looks it up in the shared table, and
 * isArchievedFeedback checks it against the list of achieved-feedback codes.
 */
package com.miui.miuibbs.provider;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.FormatUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Topic {

    public static final String TID = "tid";

    public static final String TYPEID = "typeid";

    public static final String SUBJECT = "subject";

    public static final String AUTHOR = "author";

    public static final String DATELINE = "dateline";

    public static final String LASTPOST = "lastpost";

    public static final String VIEWS = "views";

    /**
     * Bounds on subject length in characters; FeedbackOption declares the same values.
     */
    public static final int SUBJECT_MAX_LENGTH = 80;
    public static final int SUBJECT_MIN_LENGTH = 3;

    public static final String NO_SORT = "0";

    /**
     * Stamp codes that isArchievedFeedback treats as achieved feedback; a list from Arrays.asList
     * has a fixed size, so adding to it throws UnsupportedOperationException.
     */
    public static List<Integer> sAchievedFeedback = Arrays.asList(12, 16, 52);

    /**
     * Maps a stamp code to a string resource id; keys are appended in ascending order, which keeps
     * SparseIntArray.append on its fast path of adding at the end, and a code that is not listed
     * reads back as 0.
     */
    private static SparseIntArray sStampMapping = new SparseIntArray() {
        {
            append(-1, R.string.topic_stamp_minus_1);
            append(2, R.string.topic_stamp_2);
            append(3, R.string.topic_stamp_3);
            // The two literals never match, so this ternary and each similar one below take the
            // second resource.
            append(4, "default channel".equals("english")
                    ? R.string.en_topic_stamp_4 : R.string.topic_stamp_4);
            append(5, R.string.topic_stamp_5);
            append(6, R.string.topic_stamp_6);
            append(7, R.string.topic_stamp_7);
            append(8, R.string.topic_stamp_8);
            append(9, R.string.topic_stamp_9);
            append(10, R.string.topic_stamp_10);
            append(11, R.string.topic_stamp_11);
            append(12, R.string.topic_stamp_12);
            append(13, R.string.topic_stamp_13);
            append(15, "default channel".equals("english")
                    ? R.string.en_topic_stamp_13 : R.string.topic_stamp_15);
            append(16, R.string.topic_stamp_16);
            append(17, R.string.topic_stamp_17);
            append(18, "default channel".equals("english")
                    ? R.string.en_topic_stamp_18 : R.string.topic_stamp_18);
            append(26, R.string.en_topic_stamp_26);
            append(33, "default channel".equals("english")
                    ? R.string.en_topic_stamp_33 : R.string.topic_stamp_33);
            append(36, R.string.topic_stamp_36);
            append(37, "default channel".equals("english")
                    ? R.string.en_topic_stamp_37 : R.string.topic_stamp_37);
            append(42, R.string.topic_stamp_42);
            append(43, "default channel".equals("english")
                    ? R.string.en_topic_stamp_43 : R.string.topic_stamp_43);
            append(44, R.string.en_topic_stamp_44);
            append(47, R.string.en_topic_stamp_47);
            append(48, R.string.en_topic_stamp_48);
            append(49, R.string.en_topic_stamp_49);
            append(51, "default channel".equals("english")
                    ? R.string.en_topic_stamp_51 : R.string.topic_stamp_51);
            append(52, R.string.topic_stamp_52);
            append(53, R.string.topic_stamp_53);
            append(55, R.string.topic_stamp_55);
        }
    };

    public String tid;

    private String fid;

    private String sortid;

    public String subject;

    private String summary;

    public String author;

    public String authorid;

    /**
     * Creation time in seconds; getDateline and getDatelineString scale it to milliseconds.
     */
    private long dateline;

    /**
     * Time of the last reply, in seconds, converted the same way by getLastpost and
     * getLastpostString.
     */
    public long lastpost;

    public long views;

    private long replies;

    /**
     * Code that getStampString looks up in sStampMapping.
     */
    public int stamp;

    private String groupid;

    private String grouptitle;

    private String fromClient;

    private long likes;

    private String topic;

    private Vote vote;

    private int level;

    public Reward reward;

    public static class Reward {
        public int rewardprice;
    }

    public int getLevel() {
        return level;
    }

    public String getTid() {
        return tid;
    }

    public String getFid() {
        return fid;
    }

    public String getSortid() {
        return sortid;
    }

    public String getSubject() {
        return subject;
    }

    public String getSummary() {
        // A null summary is returned as is; otherwise every \n is removed, so "a\nb" becomes "ab".
        return summary == null ? summary : summary.replace("\n", "");
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public long getDateline() {
        // Seconds to milliseconds, so 1000 becomes 1000000.
        return TimeUnit.SECONDS.toMillis(dateline);
    }

    public String getDatelineString(Context context) {
        return FormatUtil.formateRelativeTime(context, TimeUnit.SECONDS.toMillis(dateline));
    }

    public long getLastpost() {
        return TimeUnit.SECONDS.toMillis(lastpost);
    }

    public String getLastpostString(Context context) {
        return FormatUtil.formateRelativeTime(context, TimeUnit.SECONDS.toMillis(lastpost));
    }

    public long getViews() {
        return views;
    }

    public long getReplies() {
        return replies;
    }

    public int getStamp() {
        return stamp;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getFromClient() {
        return fromClient;
    }

    /**
     * Boxes the primitive count into a Long, so the result is never null.
     */
    public Long getLikes() {
        return likes;
    }

    public String getTopic() {
        return topic;
    }

    public Vote getVote() {
        return vote;
    }

    public static String getStampString(Context context, int stamp) {
        Resources resources = context.getResources();
        // A code with no entry gives 0: stamp 14 is not in the table, so resId is 0 and the method
        // returns null without calling getString.
        Integer resId = sStampMapping.get(stamp);
        return resId > 0 ? resources.getString(resId) : null;
    }

    public static boolean isArchievedFeedback(int stamp) {
        // True only for codes in sAchievedFeedback, so 16 gives true and 15 gives false; contains
        // compares the boxed Integers with equals.
        return sAchievedFeedback.contains(stamp);
    }
}
