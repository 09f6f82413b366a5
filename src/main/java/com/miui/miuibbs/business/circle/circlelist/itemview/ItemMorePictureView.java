/*
 * Row holder for posts shown with a strip of thumbnails. newView inflates the multi-picture
 * layout, sets up the shared widgets and finds the three image slots; bindView fills the shared
 * widgets and then loads the first post's image URLs into the slots.
 */
package com.miui.miuibbs.business.circle.circlelist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;

public class ItemMorePictureView extends BaseItemView {
    private ImageView ivForumImageOne;
    private ImageView ivForumImageTwo;
    private ImageView ivForumImageThree;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_circle_more_picture, parent, false);
        initCommonView(tItemView, context);
        ivForumImageOne = (ImageView) tItemView.findViewById(R.id.forum_image_one);
        ivForumImageTwo = (ImageView) tItemView.findViewById(R.id.forum_image_two);
        ivForumImageThree = (ImageView) tItemView.findViewById(R.id.forum_image_three);
        // Storing the holder as the tag lets code holding a reused view get it back with getTag.
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, CircleRecommendInfo circleRecommendInfo) {
        if (circleRecommendInfo != null) {
            dealCommonViews(context, circleRecommendInfo);
            String[] images = circleRecommendInfo.firstPost.getImgUrls();
            // With exactly two URLs the third slot is made INVISIBLE, not GONE, so it still takes
            // its space. Any other count reads indexes 0 to 2, so at least three URLs are needed
            // there, and the third slot is made visible again in case a two-image item hid it.
            if (images.length == 2) {
                loadImage(context, ivForumImageOne, images[0], R.drawable.solid_gray_line);
                loadImage(context, ivForumImageTwo, images[1], R.drawable.solid_gray_line);
                ivForumImageThree.setVisibility(View.INVISIBLE);
            } else {
                loadImage(context, ivForumImageOne, images[0], R.drawable.solid_gray_line);
                loadImage(context, ivForumImageTwo, images[1], R.drawable.solid_gray_line);
                loadImage(context, ivForumImageThree, images[2], R.drawable.solid_gray_line);
                ivForumImageThree.setVisibility(View.VISIBLE);
            }
        }
    }
}
