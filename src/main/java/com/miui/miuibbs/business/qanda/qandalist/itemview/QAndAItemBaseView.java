/*
 * Common base for row holders: newView inflates a row and tags it with the holder, bindView fills
 * it, and loadImage avoids repeat image loads.
 */
package com.miui.miuibbs.business.qanda.qandalist.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;
import com.miui.miuibbs.util.GlideUtil;

public abstract class QAndAItemBaseView {
    protected String mType;

    public boolean mIsRecommendType = false;//特殊排版:为true时不显示悬赏,底部不显示时间和回答

    public void setType(String mType) {
        this.mType = mType;
    }

    public abstract View newView(Context context, ViewGroup parent);

    public abstract void bindView(Context context, QAndAInfoResult result);

    public void loadImage(Context context, ImageView iv, String url, int id) {
        // Skips the load when this ImageView already holds the same URL under
        // pseudo_topic_image_id, so rebinding a recycled row does not reload it; url must not be
        // null.
        if (iv != null && !url.equals(iv.getTag(R.id.pseudo_topic_image_id))) {
            GlideUtil.loadDrawableImage(context, iv, url, id);
            iv.setTag(R.id.pseudo_topic_image_id, url);
        }
    }
}
