/*
 * Recommendation row with a single large image above the title, an optional summary and an author
 * footer. newView inflates the layout, caches its children and tags the row with this holder.
 * bindView must follow it: it loads the image, using the whole image string as one URL, and then
 * fills the text.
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

public class ItemOneBigPicView extends BaseItemView {
    private TextView tvTitle;
    private TextView tvSummary;
    private ImageView ivBigImage;
    private BottomView bottomView;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_big_picture, viewGroup, false);
        // the layout is shared with the program's home list: the later row shows in place of the program's
        tItemView.findViewById(R.id.forum_row).setVisibility(View.GONE);
        tItemView.findViewById(R.id.llItemView).setVisibility(View.VISIBLE);
        tvTitle = (TextView) tItemView.findViewById(R.id.tvTitle);
        tvSummary = (TextView) tItemView.findViewById(R.id.tvSummary);
        ivBigImage = (ImageView) tItemView.findViewById(R.id.ivBigImage);
        bottomView = (BottomView) tItemView.findViewById(R.id.bottomView);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, IndexRecommendInfo indexRecommendInfo) {
        // loadImage skips the request when the view's tag already holds this URL, so rebinding the
        // same item does not reload the image.
        loadImage(context, ivBigImage, indexRecommendInfo.getImage());
        // The sizes come from pixel dimension resources, so COMPLEX_UNIT_PX applies them without
        // scaling them a second time.
        if (Util.isEnglishChannel()) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BbsApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fontSizePx45));
            tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, BbsApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fontSizePx33));
        }
        tvTitle.setText(indexRecommendInfo.getName());
        // An empty or null summary hides its view; visibility is set on both branches so a reused
        // row does not keep the previous state.
        if (TextUtils.isEmpty(indexRecommendInfo.getSummary())) {
            tvSummary.setVisibility(View.GONE);
        } else {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(indexRecommendInfo.getSummary());
        }
        // Without an author name the footer is hidden and its fields are left unbound.
        if (TextUtils.isEmpty(indexRecommendInfo.getAuthorName())) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.updateDate(indexRecommendInfo);
            bottomView.setVisibility(View.VISIBLE);
        }
    }
}
