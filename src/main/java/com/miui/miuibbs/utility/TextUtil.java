package com.miui.miuibbs.utility;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcels styled text, keeping its spans.
 */
public class TextUtil {
    public static final Parcelable.Creator<CharSequence> CHAR_SEQUENCE_CREATOR = TextUtils.CHAR_SEQUENCE_CREATOR;

    public static void writeToParcel(CharSequence text, Parcel dest, int flags) {
        TextUtils.writeToParcel(text, dest, flags);
    }
}
