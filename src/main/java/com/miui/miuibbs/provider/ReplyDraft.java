/*
 * A post draft tied to a thread id and a post id. Its parcel holds PostDraft's subject and message
 * followed by tid and pid. The Parcel constructor reads them in that order after calling super, so
 * any new field must be appended in both places in the same order.
 */
package com.miui.miuibbs.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 回复草稿
 */

public class ReplyDraft extends PostDraft {

    private String mTid;
    private String mPid;

    protected ReplyDraft(Parcel in) {
        super(in);
        mTid = in.readString();
        mPid = in.readString();
    }

    /**
     * tid and pid stay null with this constructor.
     */
    public ReplyDraft(@Nullable String subject, @NonNull CharSequence message) {
        super(subject, message);
    }

    public ReplyDraft(@Nullable String subject, @NonNull CharSequence message, String tid, String pid) {
        super(subject, message);
        mTid = tid;
        mPid = pid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTid);
        dest.writeString(mPid);
    }

    public String getTid() {
        return mTid;
    }

    public void setTid(String mTid) {
        this.mTid = mTid;
    }

    public String getPid() {
        return mPid;
    }

    public void setPid(String mPid) {
        this.mPid = mPid;
    }

    /**
     * A separate CREATOR is needed so that unparceling yields a ReplyDraft with tid and pid, not a
     * plain PostDraft.
     */
    public static final Parcelable.Creator<ReplyDraft> CREATOR = new Parcelable.Creator<ReplyDraft>() {
        @Override
        public ReplyDraft createFromParcel(Parcel source) {
            return new ReplyDraft(source);
        }

        @Override
        public ReplyDraft[] newArray(int size) {
            return new ReplyDraft[size];
        }
    };
}
