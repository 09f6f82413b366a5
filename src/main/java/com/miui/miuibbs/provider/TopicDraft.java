/*
 * Extends a post draft with the target forum id, an optional type id and a picture order, and
 * makes it Parcelable. The parcel constructor reads fields in the order writeToParcel writes them:
 * the parent's fields first, then fid, then type id.
 */
package com.miui.miuibbs.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class TopicDraft extends PostDraft {

    private String mFid;

    private String mTypeId;

    /**
     * Kept only in memory: neither writeToParcel nor the parcel constructor touches it, so it is
     * lost when the draft goes through a parcel.
     */
    private ArrayList<String> mPictureOrders;

    /**
     * The reads must come after super(in) and in write order; swapping the two reads would put the
     * type id into mFid.
     */
    protected TopicDraft(Parcel in) {
        super(in);
        mFid = in.readString();
        mTypeId = in.readString();
    }

    /**
     * Leaves mTypeId null, which is written as a null string and read back as null.
     */
    public TopicDraft(@Nullable String subject, @NonNull CharSequence message, String fid) {
        super(subject, message);
        mFid = fid;
    }

    public TopicDraft(@Nullable String subject, @NonNull CharSequence message, @NonNull String fid,
                      @NonNull String typeId) {
        super(subject, message);
        mFid = fid;
        mTypeId = typeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFid);
        dest.writeString(mTypeId);
    }

    public String getFid() {
        return mFid;
    }

    public void setFid(String fid) {
        mFid = fid;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String typeid) {
        mTypeId = typeid;
    }

    public void setPictureOrders(ArrayList<String> pictureOrders) {
        mPictureOrders = pictureOrders;
    }

    public static final Parcelable.Creator<TopicDraft> CREATOR =
            new Parcelable.Creator<TopicDraft>() {
                @Override
                public TopicDraft createFromParcel(Parcel source) {
                    return new TopicDraft(source);
                }

                @Override
                public TopicDraft[] newArray(int size) {
                    return new TopicDraft[size];
                }
            };

}
