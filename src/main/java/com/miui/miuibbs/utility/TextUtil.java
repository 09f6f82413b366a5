package com.miui.miuibbs.utility;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;

import com.miui.miuibbs.widget.UriImageSpan;

/**
 * Parcels composed text with its image spans: the text, then each UriImageSpan's start, end and
 * Uri. Plain text comes back as a String, styled text as a SpannableString holding only the image
 * spans, so a draft finds its images again after it crosses to the service.
 */
public class TextUtil {
    public static final Parcelable.Creator<CharSequence> CHAR_SEQUENCE_CREATOR = new Parcelable.Creator<CharSequence>() {
        @Override
        public CharSequence createFromParcel(Parcel in) {
            String text = in.readString();
            int count = in.readInt();
            if (text == null || count < 0) {
                return text;
            }
            SpannableString spannable = new SpannableString(text);
            for (int i = 0; i < count; i++) {
                int start = in.readInt();
                int end = in.readInt();
                String uri = in.readString();
                UriImageSpan span = new UriImageSpan(new ColorDrawable(Color.TRANSPARENT));
                span.setUri(uri == null ? null : Uri.parse(uri));
                spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        @Override
        public CharSequence[] newArray(int size) {
            return new CharSequence[size];
        }
    };

    public static void writeToParcel(CharSequence text, Parcel dest, int flags) {
        dest.writeString(text == null ? null : text.toString());
        if (!(text instanceof Spanned)) {
            dest.writeInt(-1);
            return;
        }
        Spanned spanned = (Spanned) text;
        UriImageSpan[] spans = spanned.getSpans(0, spanned.length(), UriImageSpan.class);
        dest.writeInt(spans.length);
        for (UriImageSpan span : spans) {
            dest.writeInt(spanned.getSpanStart(span));
            dest.writeInt(spanned.getSpanEnd(span));
            dest.writeString(span.getUri() == null ? null : span.getUri().toString());
        }
    }
}
