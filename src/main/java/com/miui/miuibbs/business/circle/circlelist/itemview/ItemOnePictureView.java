/*
 * Row holder for posts with one picture: bindView fills the shared widgets and loads the first of
 * the first post's image URLs into the single image view, which newView finds after setting up the
 * shared widgets.
 */
package com.miui.miuibbs.business.circle.circlelist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;

public class ItemOnePictureView extends BaseItemView {
    private ImageView ivForumSingleImage;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_circle_one_picture, parent, false);
        initCommonView(tItemView, context);
        ivForumSingleImage = (ImageView) tItemView.findViewById(R.id.single_image);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, CircleRecommendInfo circleRecommendInfo) {
        // These are hidden before the common binding, but dealCommonViews sets their visibility
        // again from info.likes, so they stay hidden only when the item is null.
        ivForumLikes.setVisibility(View.GONE);
        tvForumLikes.setVisibility(View.GONE);
        if (circleRecommendInfo != null) {
            dealCommonViews(context, circleRecommendInfo);
            String[] images = circleRecommendInfo.firstPost.getImgUrls();
            loadImage(context, ivForumSingleImage, images[0], R.drawable.solid_gray_line);
        }
    }
}
