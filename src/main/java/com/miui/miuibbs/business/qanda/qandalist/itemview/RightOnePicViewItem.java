/*
 * List row for a Q&A entry with a title, an optional reward amount, one image from the recommended
 * answer on the right, and the shared bottom strip. newView inflates the row, caches its child
 * views in fields and stores this object as the row's tag; bindView then fills those cached views
 * from one QAndAInfoResult. When mIsRecommendType is set, the reward, the answer time and the
 * answer entry are hidden. Tapping the answer area opens the detail screen for that thread and
 * post in answer mode.
 */
package com.miui.miuibbs.business.qanda.qandalist.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;

public class RightOnePicViewItem extends QAndAItemBaseView {
    private ImageView ivImage;
    private TextView tvRewardWealth;
    private TextView tvTitle;
    private QAndAItemBottom bottomLayout;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_q_and_a_right_one_picture, parent, false);
        ivImage = (ImageView) tItemView.findViewById(R.id.ivImage);
        tvTitle = (TextView) tItemView.findViewById(R.id.tvTitle);
        tvRewardWealth = (TextView) tItemView.findViewById(R.id.tvRewardWealth);
        bottomLayout = (QAndAItemBottom) tItemView.findViewById(R.id.bottomLayout);
        // Storing this object as the tag lets the caller get back from the row view to the item
        // that owns its cached child views.
        tItemView.setTag(this);
        return tItemView;
    }

    /**
     * 暂时只允许绘制一张图片
     */
    @Override
    public void bindView(Context context, final QAndAInfoResult qAndAInfoResult) {
        setRewardPriceAndTitle(context, qAndAInfoResult.rewardprice, qAndAInfoResult.title);
        // Binding needs a non-null recommendAnswer with at least one image URL, because get(0)
        // throws on an empty list. Only the first URL is drawn.
        this.loadImage(context, ivImage, qAndAInfoResult.recommendAnswer.imgUrls.get(0), R.drawable.solid_gray_line);
        setBottomLayout(context, qAndAInfoResult);
    }

    private void setRewardPriceAndTitle(Context context, int rewardPrice, String title) {
        // A zero reward or recommend mode gives a plain title. Otherwise the reward is shown as an
        // absolute value, so -20 displays as 20, and the title is wrapped in the start_blank_title
        // format.
        if (rewardPrice == 0 || mIsRecommendType) {
            tvRewardWealth.setVisibility(View.GONE);
            tvTitle.setText(title);
        } else {
            tvRewardWealth.setVisibility(View.VISIBLE);
            tvRewardWealth.setText(String.valueOf(Math.abs(rewardPrice)));

            tvTitle.setText(String.format(context.getResources().getString(R.string.start_blank_title),
                    title));
        }
    }

    private void setBottomLayout(final Context context, final QAndAInfoResult qAndAInfoResult) {
        // A null user gives an empty name and level 0, and level 0 hides the VIP views.
        bottomLayout.setAuthorName(qAndAInfoResult.user != null ? qAndAInfoResult.user.getName() : "");
        bottomLayout.setVipLevel(qAndAInfoResult.user != null ? qAndAInfoResult.user.getLevel() : 0);
        bottomLayout.setAnswerTime(qAndAInfoResult.dateline);
        bottomLayout.setReplies(qAndAInfoResult.replies);
        bottomLayout.setTimeVisible(!mIsRecommendType);
        bottomLayout.setAnswerVisible(!mIsRecommendType);
        // The listener captures this row's result object, so each bind replaces the previous
        // listener with one that points at the current item.
        bottomLayout.setOnClickAnswerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(context, QAndADetailActivity.class);
                tIntent.setAction("show_detail");
                tIntent.putExtra("tid", qAndAInfoResult.id);
                tIntent.putExtra("pid", qAndAInfoResult.pid);
                tIntent.putExtra("answer", true);
                context.startActivity(tIntent);
            }
        });
    }


}
