package com.miui.miuibbs.ui.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the media store: its row id, its file path and its size. Two items are equal
 * when they name the same file.
 */
public class ImageItem implements Parcelable {
    private static final long MEGABYTE = 1024 * 1024;

    private long mId;
    private String mData;
    private long mSize;

    public ImageItem(long id, String data, long size) {
        mId = id;
        mData = data;
        mSize = size;
    }

    protected ImageItem(Parcel in) {
        mId = in.readLong();
        mData = in.readString();
        mSize = in.readLong();
    }

    public long getId() {
        return mId;
    }

    /**
     * The file path of the picture.
     */
    public String getData() {
        return mData;
    }

    /**
     * The size in megabytes, rounded up, so 10.2 MB gives 11.
     */
    public int getSize() {
        return (int) ((mSize + MEGABYTE - 1) / MEGABYTE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        return mData == null ? other.mData == null : mData.equals(other.mData);
    }

    @Override
    public int hashCode() {
        return mData == null ? 0 : mData.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mData);
        dest.writeLong(mSize);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
