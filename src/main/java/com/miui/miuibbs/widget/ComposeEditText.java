package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EditText that embeds images as spans over a one-character placeholder and reports removed text,
 * removed image spans and added image spans to an optional listener.
 */
public class ComposeEditText extends EditText {
    private static final String TAG = ComposeEditText.class.getSimpleName();

    private List<UriImageSpan> mImageSpans = new ArrayList<UriImageSpan>();

    private OnComposeActionListener mListener;

    /**
     * Each embedded image takes exactly one character of this string, and every span is set over
     * its last character.
     */
    public static final String ATTACHMENT_PLACEHOLDER = "\232";

    private boolean mCompressedImage;
    public ComposeEditText(Context context) {
        super(context);
        init();
    }

    public ComposeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComposeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setCompressedImage(boolean compressedImage) {
        mCompressedImage = compressedImage;
    }


    public boolean getCompressedImage() {
        return mCompressedImage;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only edits that remove more characters than they insert are reported. Spans are
                // looked up here, before the change, while the removed range still holds them.
                if (count > after) {
                    Editable text = getText();
                    DynamicDrawableSpan[] imageSpans = text.getSpans(start, start + count,
                            DynamicDrawableSpan.class);
                    if (mListener != null) {
                        // If any drawable span lies in the removed range, only the spans are
                        // reported and the removed text is not.
                        if (imageSpans == null || imageSpans.length == 0) {
                            mListener.onTextRemoved(s.subSequence(start, start + count));
                        } else {
                            mListener.onDrawableSpanRemoved(imageSpans);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable text = getText();
                // Image spans in the newly inserted range are recorded and reported as added. This
                // covers both insert methods and pasted spans.
                UriImageSpan[] imageSpans = text.getSpans(start, start + count,
                        UriImageSpan.class);
                if (imageSpans != null && imageSpans.length != 0) {
                    mImageSpans.addAll(Arrays.asList(imageSpans));
                    if (mListener != null) {
                        mListener.onDrawableSpanAdded(imageSpans);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Append an image at the end of the EditText.
     *
     * @param uri Image's URI to be appended into EditText.
     */
    public void appendImageSpan(Uri uri) {
        UriImageSpan imageSpan = new UriImageSpan(getContext(), uri);

        SpannableString spanString = new SpannableString(ATTACHMENT_PLACEHOLDER);
        // The span covers only the placeholder character, and EXCLUSIVE_EXCLUSIVE keeps text typed
        // next to it out of the span.
        spanString.setSpan(imageSpan, spanString.length() - 1, spanString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = getText();
        editable.append(spanString);
    }

    /**
     * Sets text restored from HTML: each image of it becomes an image span over the attachment
     * placeholder, keeping its source as the image's Uri.
     */
    public void setSpanned(android.text.Spanned spanned) {
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder(spanned);
        android.text.style.ImageSpan[] spans = text.getSpans(0, text.length(), android.text.style.ImageSpan.class);
        for (android.text.style.ImageSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            if (span.getSource() == null) {
                continue;
            }
            text.replace(start, end, ATTACHMENT_PLACEHOLDER);
            text.setSpan(new UriImageSpan(getContext(), Uri.parse(span.getSource())), start,
                    start + ATTACHMENT_PLACEHOLDER.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    /**
     * Insert an image at the current cursor position.
     *
     * @param thumb Image's thumb which is to be inserted.
     * @param uri   Uri of the image need to be inserted.
     */
    public void insertUriImageSpan(Bitmap thumb, Uri uri) {
        // A missing or recycled thumbnail or a null URI inserts nothing, silently.
        if (thumb == null || thumb.isRecycled() || uri == null) {
            return;
        }

        SpannableString spanString = new SpannableString(ATTACHMENT_PLACEHOLDER);

        Drawable d = new BitmapDrawable(getResources(), thumb);
        // A drawable draws nothing until its bounds are set, so use the bitmap's intrinsic size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        UriImageSpan imageSpan = new UriImageSpan(d);
        imageSpan.setUri(uri);
        spanString.setSpan(imageSpan, spanString.length() - 1, spanString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String currText = getText().toString();
        int curPos = getSelectionStart();
        int offset = 0;
        // Start the image on its own line by adding a newline unless the cursor is at the start or
        // just after a newline. The offset moves the image past that newline. Example: text "ab"
        // with cursor 2 becomes "ab\n", then the image at 3, then "\n" at 4.
        if (curPos > 0
                && !currText.substring(curPos - 1,
                        curPos).equals("\n")) {
            getText().insert(curPos, "\n");
            ++offset;
        }

        getText().insert(curPos + offset, spanString);
        // Insert an new line to isolate image with text.
        getText().insert(curPos + offset + spanString.length(), "\n");
    }

    /**
     * Get the length of the text in bytes, counting each image as the given unit length.
     *
     * @return Length of the text with images.
     */
    public int getImageTextLength(int layoutLength) {
        // Byte length of the trimmed text with each image counted as layoutLength. The span length
        // is taken from the first span only, so all spans are taken to be the same length.
        // The span length is counted in bytes, like the text. Example: 10 bytes with 2 one-byte
        // images and layoutLength 20 gives 10 + 2 * (20 - 1) = 48. With no spans it is the plain
        // byte length.
        Editable editable = getEditableText();
        DynamicDrawableSpan[] spans = editable.getSpans(0, length(), DynamicDrawableSpan.class);
        if (spans.length == 0) {
            return getLengthInBytes();
        } else {
            int delta = editable.subSequence(editable.getSpanStart(spans[0]),
                    editable.getSpanEnd(spans[0])).toString().getBytes().length;
            int textLength = getLengthInBytes();
            return textLength + spans.length * (layoutLength - delta);
        }
    }

    private int getLengthInBytes() {
        // Leading and trailing whitespace is not counted, including the newlines added around
        // images. Bytes are in the platform default charset.
        String text = getText().toString().trim();
        return text.getBytes().length;
    }

    public void setOnComposeActionListener(OnComposeActionListener listener) {
        mListener = listener;
    }

    public static interface OnComposeActionListener {
        public void onTextRemoved(CharSequence text);

        public void onDrawableSpanRemoved(DynamicDrawableSpan[] spans);

        public void onDrawableSpanAdded(DynamicDrawableSpan[] spans);
    }
}
