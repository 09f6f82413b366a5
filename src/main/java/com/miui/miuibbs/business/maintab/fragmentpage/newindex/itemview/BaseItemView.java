/*
 * Base for recommendation list rows: a subclass inflates its layout in newView and keeps the child
 * views in fields. bindView then fills those fields for each item, so newView must run before
 * bindView.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.util.GlideUtil;

public abstract class BaseItemView{
    public abstract View newView(Context context, ViewGroup viewGroup);
    public abstract void bindView(Context context, IndexRecommendInfo indexRecommendInfo);
    protected String mType;
    public void setType(String type){
        mType = type;
    }

    public void loadImage(Context context, ImageView imageView, String url){
        if(imageView != null){
            Object tag = imageView.getTag(R.id.pseudo_topic_image_id);
            // The last URL loaded is kept in a view tag, so rebinding a reused view with the same
            // URL skips the reload; url must not be null.
            if(!url.equals(tag)){
                GlideUtil.loadDrawableImage(context, imageView, url);
                imageView.setTag(R.id.pseudo_topic_image_id, url);
            }
        }
    }
}
