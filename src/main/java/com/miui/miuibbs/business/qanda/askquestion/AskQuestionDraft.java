/*
 * Extends the base post draft with a forum id, a special type and a reward price, and supports
 * three ways of storing them. Parceling writes the base fields and then the three extras in a
 * fixed order. JSON goes through toJson and packAskQuestionDraft to a string, and
 * parseAskQuestionDraft reads it back through the JSON constructor. restoreTopicDraft turns a
 * stored draft's HTML message back into spanned, editable text. equals compares all five fields,
 * while hashCode uses only fid and subject, so equal drafts always share a hash.
 */
package com.miui.miuibbs.business.qanda.askquestion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.miui.miuibbs.provider.PostDraft;
import com.miui.miuibbs.widget.ComposeEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ask Question Draft
 * <p>
 * <p>支持保存的提问草稿</p>
 * <p/>
 */
public class AskQuestionDraft extends PostDraft {
    /**
     * These keys are the stored JSON format; renaming one makes previously saved drafts fail to
     * parse or lose that field.
     */
    private static final String FID = "fid";
    private static final String SPECIAL = "special";
    private static final String SUBJECT = "subject";
    private static final String MESSAGE = "message";
    private static final String REWARD_PRICE = "reward_price";

    private String mFid;
    private String mSpecial;
    private String mRewardPrice;

    public static final Parcelable.Creator<AskQuestionDraft> CREATOR = new Parcelable.Creator<AskQuestionDraft>() {
        @Override
        public AskQuestionDraft createFromParcel(Parcel source) {
            return new AskQuestionDraft(source);
        }

        @Override
        public AskQuestionDraft[] newArray(int size) {
            // Math.max turns a negative size into an empty array instead of a
            // NegativeArraySizeException.
            return new AskQuestionDraft[Math.max(size, 0)];
        }
    };

    /**
     * The read order must mirror writeToParcel: the base fields first, then fid, special and
     * reward price.
     */
    protected AskQuestionDraft(Parcel in) {
        super(in);
        mFid = in.readString();
        mSpecial = in.readString();
        mRewardPrice = in.readString();
    }

    /**
     * Special and reward price stay null with this constructor.
     */
    public AskQuestionDraft(@Nullable String subject, @NonNull CharSequence message, String fid) {
        super(subject, message);
        this.mFid = fid;
    }

    public AskQuestionDraft(@Nullable String subject, @NonNull CharSequence message, String fid, String special, String rewardPrice) {
        super(subject, message);
        mFid = fid;
        mSpecial = special;
        mRewardPrice = rewardPrice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFid);
        dest.writeString(mSpecial);
        dest.writeString(mRewardPrice);
    }

    public String getFid() {
        return mFid;
    }

    public void setFid(String fid) {
        this.mFid = fid;
    }

    public String getSpecial() {
        return mSpecial;
    }

    public void setSpecial(String special) {
        mSpecial = special;
    }

    /**
     * Fid, subject and message are required, because getString throws JSONException when a key
     * is absent. Special and reward price are null when absent.
     */
    public AskQuestionDraft(JSONObject json) throws JSONException {
        mFid = json.getString(FID);
        mSpecial = json.optString(SPECIAL, null);
        setSubject(json.getString(SUBJECT));
        setMessage(json.getString(MESSAGE));
        mRewardPrice = json.optString(REWARD_PRICE, null);
    }

    public static String packAskQuestionDraft(AskQuestionDraft topicDraft) throws JSONException {
        // A null draft packs to an empty string, but parseAskQuestionDraft returns null only for a
        // null argument, so callers must handle the empty-string case themselves.
        return topicDraft == null ? "" : topicDraft.toJson().toString();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value stores nothing for that key. A null special or reward
        // price is therefore omitted and later read back as null by optString, while a null fid
        // makes the JSON constructor throw.
        json.put(FID, mFid);
        json.put(SPECIAL, mSpecial);
        json.put(SUBJECT, getSubject());
        json.put(MESSAGE, getMessage());
        json.put(REWARD_PRICE, mRewardPrice);
        return json;
    }

    public static AskQuestionDraft parseAskQuestionDraft(String draft) throws JSONException {
        return draft == null ? null : new AskQuestionDraft(new JSONObject(draft));
    }

    /**
     * Requires a non-null draft with a non-null message. The message's text is parsed as HTML and
     * set on a ComposeEditText, and that widget's text becomes the new message, turning stored
     * markup back into spans. A null special becomes an empty string, while a null reward price
     * stays null.
     */
    public static AskQuestionDraft restoreTopicDraft(Context context, AskQuestionDraft topicDraft) {
        AskQuestionDraft tNewDraft = new AskQuestionDraft(topicDraft.getSubject(),
                topicDraft.getMessage(), topicDraft.getFid(), topicDraft.getSpecial(), topicDraft.getRewardPrice());
        Spanned tSpanned = Html.fromHtml(topicDraft.getMessage().toString());
        ComposeEditText cetText = new ComposeEditText(context);
        cetText.setSpanned(tSpanned);
        tNewDraft.setMessage(cetText.getText());
        tNewDraft.setSpecial(topicDraft.getSpecial() == null ? "" : topicDraft.getSpecial());
        tNewDraft.setRewardPrice(topicDraft.getRewardPrice());

        return tNewDraft;
    }

    @Override
    public boolean equals(Object to) {
        if (this == to)
            return true;

        if (to == null || getClass() != to.getClass())
            return false;

        AskQuestionDraft tThat = (AskQuestionDraft) to;

        // Special and reward price may be null. Fid, subject and message are dereferenced here,
        // so they must be non-null.
        return mFid.equals(tThat.mFid) && TextUtils.equals(mSpecial, tThat.mSpecial)
                && getSubject().equals(tThat.getSubject())
                && getMessage().equals(tThat.getMessage())
                && TextUtils.equals(getRewardPrice(), tThat.getRewardPrice());

    }

    @Override
    public int hashCode() {
        // Only fid and subject are hashed, and both must be non-null. For example, two drafts with
        // the same fid and subject but different messages hash alike, yet they are not equal.
        int tResult = mFid.hashCode();
        tResult = tResult * 31 + getSubject().hashCode();
        return tResult;
    }

    public String getRewardPrice() {
        return mRewardPrice;
    }

    public void setRewardPrice(String rewardPrice) {
        this.mRewardPrice = rewardPrice;
    }
}
