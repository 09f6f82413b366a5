/*
 * Recommendation row with a title, an optional summary, a strip of two or three thumbnails and an
 * author footer. newView inflates the layout once, caches its children and tags the row with this
 * holder so it can be reused. bindView then fills those cached views from one IndexRecommendInfo.
 * The image string holds URLs separated by CRLF, and their count decides whether the third slot
 * and the total badge show.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.utility.Util;

public class ItemMorePicsView extends BaseItemView {
    private TextView tvTitle;
    private TextView tvSummary;
    private ImageView ivOne;
    private ImageView ivTwo;
    private ImageView ivThree;
    private TextView tvImageCount;
    private LinearLayout llImage;
    private RelativeLayout rlThreePicContainer;
    private BottomView bottomView;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_more_picture, viewGroup, false);
        // the layout is shared with the program's home list: the later row shows in place of the program's
        tItemView.findViewById(R.id.forum_row).setVisibility(View.GONE);
        tItemView.findViewById(R.id.llItemView).setVisibility(View.VISIBLE);
        tvTitle = (TextView) tItemView.findViewById(R.id.tvTitle);
        tvSummary = (TextView) tItemView.findViewById(R.id.tvSummary);
        llImage = (LinearLayout) tItemView.findViewById(R.id.llImage);
        ivOne = (ImageView) tItemView.findViewById(R.id.ivOne);
        ivTwo = (ImageView) tItemView.findViewById(R.id.ivTwo);
        rlThreePicContainer = (RelativeLayout) tItemView.findViewById(R.id.rlThreePicContainer);
        ivThree = (ImageView) tItemView.findViewById(R.id.ivThree);
        tvImageCount = (TextView) tItemView.findViewById(R.id.tvImageCount);
        bottomView = (BottomView) tItemView.findViewById(R.id.bottomView);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, IndexRecommendInfo indexRecommendInfo) {
        // English-channel text sizes are applied on each bind; other channels keep the sizes from
        // the layout.
        if (Util.isEnglishChannel()) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BbsApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fontSizePx45));
            tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, BbsApplication.getContext().getResources().getDimensionPixelSize(R.dimen.fontSizePx33));
        }
        tvTitle.setText(indexRecommendInfo.getName());
        if (TextUtils.isEmpty(indexRecommendInfo.getSummary())) {
            tvSummary.setVisibility(View.GONE);
        } else {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(indexRecommendInfo.getSummary());
        }
        // For example, "a\r\nb\r\nc\r\nd" splits into four URLs: the first three are loaded and
        // the badge shows 4.
        String[] images = indexRecommendInfo.getImage().split("\\r\\n");
        if (images.length == 2) { // 两张图片的情况
            loadImage(context, ivOne, images[0]);
            loadImage(context, ivTwo, images[1]);
            // INVISIBLE rather than GONE keeps the third slot's space in the layout while hiding
            // it.
            rlThreePicContainer.setVisibility(View.INVISIBLE);
        } else {
            // Any count other than two takes this branch and reads three entries, so the split
            // must yield at least three URLs.
            loadImage(context, ivOne, images[0]);
            loadImage(context, ivTwo, images[1]);
            loadImage(context, ivThree, images[2]);
            rlThreePicContainer.setVisibility(View.VISIBLE);
            // With exactly three images the badge is hidden explicitly, so a reused row does not
            // keep an old count.
            if (images.length > 3) { // 三张以上需要显示图片总数
                tvImageCount.setText(String.valueOf(images.length));
                tvImageCount.setVisibility(View.VISIBLE);
            } else {
                tvImageCount.setVisibility(View.GONE);
            }
        }
        // The footer shows only when an author name is present; otherwise none of its fields are
        // bound.
        if (TextUtils.isEmpty(indexRecommendInfo.getAuthorName())) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.updateDate(indexRecommendInfo);
            bottomView.setVisibility(View.VISIBLE);
        }
    }
}
