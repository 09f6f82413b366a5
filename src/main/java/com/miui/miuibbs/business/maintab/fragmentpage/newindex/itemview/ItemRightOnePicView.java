/*
 * Recommendation row with a title beside one image and an author footer that never shows likes.
 * newView inflates the layout, caches the image, title and footer views, and tags the row with
 * this holder. bindView then fills them from an IndexRecommendInfo.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.utility.Util;

public class ItemRightOnePicView extends BaseItemView {
    private ImageView ivImage;
    private TextView tvTitle;
    private BottomView bottomView;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_one_picture, viewGroup, false);
        // the layout is shared with the program's home list: the later row shows in place of the program's
        tItemView.findViewById(R.id.forum_row).setVisibility(View.GONE);
        tItemView.findViewById(R.id.llItemView).setVisibility(View.VISIBLE);
        ivImage = (ImageView) tItemView.findViewById(R.id.ivImage);
        tvTitle = (TextView) tItemView.findViewById(R.id.tvTitle);
        bottomView = (BottomView) tItemView.findViewById(R.id.bottomView);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, IndexRecommendInfo indexRecommendInfo) {
        if (Util.isEnglishChannel()) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BbsApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fontSizePx45));
        }
        tvTitle.setText(indexRecommendInfo.getName());
        // The URL loaded is the image string from its second character on, so the string must be
        // non-empty.
        loadImage(context, ivImage, indexRecommendInfo.getImage().substring(1));
        tvTitle.setText(indexRecommendInfo.getName());
        // An empty or null author name hides the whole footer without binding it.
        if (TextUtils.isEmpty(indexRecommendInfo.getAuthorName())) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.updateDate(indexRecommendInfo);
            // This must come after updateDate, since setLikes inside updateDate may make the like
            // count visible again.
            bottomView.goneForumLikes();
            bottomView.setVisibility(View.VISIBLE);
        }
    }
}
