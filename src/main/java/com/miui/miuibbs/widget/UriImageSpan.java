package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * Image span that remembers the Uri of the image it shows, so the composed text can be uploaded
 * with its attachments.
 */
public class UriImageSpan extends ImageSpan {
    private Uri mUri;

    public UriImageSpan(Context context, Uri uri) {
        super(context, uri);
        mUri = uri;
    }

    public UriImageSpan(Drawable d) {
        super(d);
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }
}
