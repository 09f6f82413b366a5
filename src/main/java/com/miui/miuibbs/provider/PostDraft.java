/*
 * A draft post made of an optional subject and a message that may be a SpannableString whose spans
 * mark embedded items. getSpans hands those spans to callers, who build one replacement string per
 * span, and formatMessage then swaps each span's text for its formatted replacement in order. The
 * draft travels between components as a Parcelable: the subject is written first and then the
 * message through TextUtil. ReplyDraft appends its own fields after these, so the read and write
 * order must stay matched.
 */
package com.miui.miuibbs.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;

import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.utility.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 帖子草稿
 */

public class PostDraft implements Parcelable {

    /**
     * Substituted when FormatUtil returns null for a replacement, so that span's text is simply
     * removed.
     */
    public static final String PLACEHOLDER = "";

    private String mSubject;
    private CharSequence mMessage;

    /**
     * Must read in the same order writeToParcel writes: subject, then message.
     */
    protected PostDraft(Parcel in) {
        mSubject = in.readString();
        mMessage = TextUtil.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    public PostDraft() {
    }

    public PostDraft(@Nullable String subject, @NonNull CharSequence message) {
        mSubject = subject;
        mMessage = message;
    }

    /**
     * 将txt中出现的span替换为replaceStrings
     *
     * @param replaceStrings replace strings
     * @return message after replaced
     */
    public String formatMessage(List<String> replaceStrings) {
        String message;
        // With no replacements the plain text is returned and any spans are dropped; mMessage must
        // be non-null here.
        if (replaceStrings == null || replaceStrings.isEmpty()) {
            message = mMessage.toString();
        } else {
            StringBuilder sb = new StringBuilder(mMessage.toString());
            if (mMessage instanceof SpannableString) {
                final SpannableString spannableString = (SpannableString) mMessage;
                Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
                // Spans are sorted by start position only on SDK 24 and later; on older versions
                // the order from getSpans is used as is, and replacement i is paired with span i
                // in that order.
                if (Build.VERSION.SDK_INT >= 24) {
                    Arrays.sort(spans, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return spannableString.getSpanStart(lhs) - spannableString.getSpanStart(rhs);
                        }
                    });
                }
                // Replacement happens only when the counts match; otherwise the text is returned
                // unchanged, span text included.
                if (spans != null && spans.length == replaceStrings.size()) {
                    int offset = 0;
                    for (int i = 0; spans.length != 0 && i < spans.length; i++) {
                        Object span = spans[i];
                        int start = spannableString.getSpanStart(span);
                        int end = spannableString.getSpanEnd(span);
                        String replaceString = FormatUtil.formateAttachment(replaceStrings.get(i));
                        if (replaceString == null) {
                            replaceString = PLACEHOLDER;
                        }
                        // offset carries the shift left by earlier replacements, so positions
                        // taken from the original spannable still land in the edited builder.
                        sb.delete(start + offset, end + offset);
                        sb.insert(start + offset, replaceString);
                        // Adds the replacement length minus one, which treats each span as
                        // covering one character: a one-character span at 5 replaced by 10
                        // characters makes offset 9, so a span starting at 8 is edited at 17.
                        offset += replaceString.length() - (replaceString.length() == 0 ? 0 : 1);
                    }
                }
            }
            message = sb.toString();
        }
        return message;
    }

    public List<Object> getSpans() {
        // Returns an empty list for plain text or when there are no spans. Arrays.asList gives a
        // fixed-size list, and its order is the raw getSpans order, never the sorted order
        // formatMessage uses on SDK 24 and later.
        List<Object> spans = new ArrayList<>();
        if (mMessage instanceof SpannableString) {
            final SpannableString spannableString = (SpannableString) mMessage;
            Object[] spanArray = spannableString.getSpans(0, spannableString.length(), Object.class);
            if (spanArray != null && spanArray.length > 0) {
                spans = Arrays.asList(spanArray);
            }
        }
        return spans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSubject);
        // Paired with TextUtil.CHAR_SEQUENCE_CREATOR in the Parcel constructor.
        TextUtil.writeToParcel(mMessage, dest, 1);
    }

    @Nullable
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public void setMessage(CharSequence mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * Rebuilds drafts from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<PostDraft> CREATOR = new Parcelable.Creator<PostDraft>() {
        @Override
        public PostDraft createFromParcel(Parcel in) {
            return new PostDraft(in);
        }

        @Override
        public PostDraft[] newArray(int size) {
            return new PostDraft[size];
        }
    };
}
