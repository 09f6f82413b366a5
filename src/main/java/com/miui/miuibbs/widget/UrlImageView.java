package com.miui.miuibbs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miui.miuibbs.R;

/**
 * ImageView that loads its picture from a URL. A long press offers the image menu; the chosen
 * item carries a {@link UrlContextMenuInfo} with the URL.
 */
public class UrlImageView extends ImageView {

    public static class UrlContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final String url;

        public UrlContextMenuInfo(String url) {
            this.url = url;
        }
    }

    private String mUrl;
    private int mDefaultImageResId = R.drawable.loading_placeholder;

    public UrlImageView(Context context) {
        this(context, null);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
    }

    /**
     * Loads the URL with Glide. An empty URL shows the default image.
     */
    public void setUrl(String url) {
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageResource(mDefaultImageResId);
            return;
        }
        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(mDefaultImageResId)
                .dontAnimate()
                .into(this);
    }

    /**
     * Loads the URL through a Volley image loader. A null URL shows the default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageResource(mDefaultImageResId);
            return;
        }
        imageLoader.get(url, ImageLoader.getImageListener(this, mDefaultImageResId, mDefaultImageResId));
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return new UrlContextMenuInfo(mUrl);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // Only a view with a URL has something to save or decode.
        if (!TextUtils.isEmpty(mUrl)) {
            new MenuInflater(getContext()).inflate(R.menu.image_menu, menu);
        }
    }
}
