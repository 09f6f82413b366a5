package com.miui.miuibbs.widget;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.miuibbs.provider.Segment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Vertical column that shows a post body given as segments: runs of text become one text view
 * each, and every image segment becomes an image view in place.
 */
public abstract class SegmentLinearView extends LinearLayout {

    /**
     * URLs of the images shown, in the order they appear.
     */
    protected ArrayList<String> mImageList = new ArrayList<String>();

    public SegmentLinearView(Context context) {
        this(context, null);
    }

    public SegmentLinearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the shown content with the given segments. Null shows nothing.
     */
    public void fillSegment(List<Segment> segments) {
        removeAllViews();
        mImageList.clear();
        if (segments == null) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Segment segment : segments) {
            if (Segment.IMG.equals(segment.type)) {
                // The text before an image is shown above it.
                if (text.length() > 0) {
                    addTextView(text);
                    text = new SpannableStringBuilder();
                }
                addUrlImageView(segment);
            } else if (!TextUtils.isEmpty(segment.content)) {
                text.append(segment.content);
            }
        }
        if (text.length() > 0) {
            addTextView(text);
        }
    }

    protected abstract void addTextView(CharSequence text);

    protected void addTextView(CharSequence text, int layoutId) {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        textView.setText(linkify(text));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(textView);
    }

    /**
     * Web addresses in the text become links: a forum.php attachment link downloads its file
     * (DownloadableSpan), any other link is opened through the app's routing (UrlSpan).
     */
    private static CharSequence linkify(CharSequence text) {
        SpannableStringBuilder linked = new SpannableStringBuilder(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            Uri uri = Uri.parse(url);
            boolean attachment = uri.isHierarchical() && "/forum.php".equals(uri.getPath())
                    && "attachment".equals(uri.getQueryParameter("mod"));
            linked.setSpan(attachment ? new DownloadableSpan(url, null) : new UrlSpan(url),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return linked;
    }

    protected void addUrlImageView(Segment segment) {
        UrlImageView image = loadImage(segment);
        String url = TextUtils.isEmpty(segment.imgSmall) ? segment.content : segment.imgSmall;
        mImageList.add(url);
        image.setUrl(url);
        addView(image);
    }

    /**
     * Creates an image view as wide as this column, with the height the segment's size gives.
     */
    protected UrlImageView loadImage(Segment segment) {
        UrlImageView image = new UrlImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A long press offers the image menu (save, QR code).
        image.setLongClickable(true);
        int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        int height = LayoutParams.WRAP_CONTENT;
        if (segment.width > 0 && segment.height > 0) {
            height = (int) ((long) width * segment.height / segment.width);
        }
        image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return image;
    }

    public void onResume() {
        Glide.with(getContext()).resumeRequests();
    }

    public void onPause() {
        Glide.with(getContext()).pauseRequests();
    }

    public void onDestroy() {
        removeAllViews();
        mImageList.clear();
    }
}
