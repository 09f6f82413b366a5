/*
 * Builds and binds the row for an entry whose recommended answer has several images. The row holds
 * a title with an optional reward, an answer summary, up to three thumbnails with a total count,
 * and a bottom bar with author, time, replies and an answer button. newView looks up the child
 * views once and keeps them in fields. bindView refills them for whichever entry the adapter
 * passes, so every visibility it sets must be set again for each entry. mIsRecommendType hides the
 * reward and the bottom time and answer parts.
 */
package com.miui.miuibbs.business.qanda.qandalist.itemview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;
import com.miui.miuibbs.business.qanda.qandalist.RecommendAnswer;
import com.miui.miuibbs.util.StringUtils;

public class MorePicsViewItem extends QAndAItemBaseView {
    private TextView tvTitle, tvRewardWealth, tvSummary, tvImageCount;
    private LinearLayout llImage;
    private ImageView ivOne, ivTwo, ivThree;
    private RelativeLayout rlThreePicContainer;
    QAndAItemBottom bottomLayout;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_q_and_a_more_picture, parent, false);
        tvTitle = (TextView) tItemView.findViewById(R.id.tvTitle);
        tvRewardWealth = (TextView) tItemView.findViewById(R.id.tvRewardWealth);
        tvSummary = (TextView) tItemView.findViewById(R.id.tvSummary);
        llImage = (LinearLayout) tItemView.findViewById(R.id.llImage);
        ivOne = (ImageView) tItemView.findViewById(R.id.ivOne);
        ivTwo = (ImageView) tItemView.findViewById(R.id.ivTwo);
        rlThreePicContainer = ((RelativeLayout) tItemView.findViewById(R.id.rlThreePicContainer));
        ivThree = (ImageView) tItemView.findViewById(R.id.ivThree);
        tvImageCount = (TextView) tItemView.findViewById(R.id.tvImageCount);
        bottomLayout = (QAndAItemBottom) tItemView.findViewById(R.id.bottomLayout);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(final Context context, final QAndAInfoResult qAndAInfoResult) {
        // A null entry leaves the row as it was last bound.
        if (qAndAInfoResult != null) {
            setRewardPriceAndTitle(context, qAndAInfoResult.rewardprice, qAndAInfoResult.title);
            setContentMessage(context, qAndAInfoResult.recommendAnswer);
            setImages(context, qAndAInfoResult.recommendAnswer);
            setBottomLayout(context, qAndAInfoResult);
        }
    }

    private void setRewardPriceAndTitle(Context context, int rewardPrice, String title) {
        // A reward of 0, or recommend mode, shows the plain title and hides the reward badge.
        if (rewardPrice == 0 || mIsRecommendType) {
            tvRewardWealth.setVisibility(View.GONE);
            tvTitle.setText(title);
        } else {
            tvRewardWealth.setVisibility(View.VISIBLE);
            // The badge shows the magnitude, so a reward of -20 displays "20".
            tvRewardWealth.setText(String.valueOf(Math.abs(rewardPrice)));
            // When a reward is shown, the title is passed as the argument to the start_blank_title
            // format string.
            tvTitle.setText(String.format(context.getResources().getString(R.string.start_blank_title), title));
        }
    }

    //message为空时隐藏tvSummary
    private void setContentMessage(Context context, RecommendAnswer recommendAnswer) {
        if (recommendAnswer == null) {
            tvSummary.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(recommendAnswer.message)) {
            tvSummary.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(recommendAnswer.likes) || "0".equals(recommendAnswer.likes)) {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(recommendAnswer.message);
        } else {
            tvSummary.setVisibility(View.VISIBLE);
            Resources tResources = context.getResources();
            // The plural form is chosen from the parsed count, filled with the like string and the
            // message, and rendered as HTML. For example, likes "5" selects the quantity form for
            // 5 with "5" as the first argument. likes must hold an integer here for parseInt.
            String tStartBold = tResources.getQuantityString(R.plurals.start_bold, Integer.parseInt(recommendAnswer.likes));
            tvSummary.setText(Html.fromHtml(String.format(tStartBold, recommendAnswer.likes, recommendAnswer.message)));
        }
    }

    private void setImages(Context context, RecommendAnswer recommendAnswer) {
        // Zero or one image hides the whole strip; the adapter normally sends entries with exactly
        // one image to the right-picture row instead.
        if (recommendAnswer == null || recommendAnswer.imgUrls == null || recommendAnswer.imgUrls.size() <= 1) {
            llImage.setVisibility(View.GONE);
        } else {
            int tSize = recommendAnswer.imgUrls.size();
            // Starts INVISIBLE rather than GONE, so with two images the third slot still takes up
            // its space; it is shown only when a third URL exists.
            rlThreePicContainer.setVisibility(View.INVISIBLE);
            llImage.setVisibility(View.VISIBLE);
            loadImage(context, ivOne, recommendAnswer.imgUrls.get(0), R.drawable.solid_gray_line);
            loadImage(context, ivTwo, recommendAnswer.imgUrls.get(1), R.drawable.solid_gray_line);
            if (tSize > 2) {
                loadImage(context, ivThree, recommendAnswer.imgUrls.get(2), R.drawable.solid_gray_line);
                rlThreePicContainer.setVisibility(View.VISIBLE);
                if (tSize > 3) {
                    // Shows the full count, not the hidden remainder: five URLs give three
                    // thumbnails and the label "5".
                    tvImageCount.setText(String.valueOf(tSize));
                    tvImageCount.setVisibility(View.VISIBLE);
                } else {
                    tvImageCount.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setBottomLayout(final Context context, final QAndAInfoResult qAndAInfoResult) {
        // A missing user shows an empty name and level 0.
        bottomLayout.setAuthorName(qAndAInfoResult.user != null ? qAndAInfoResult.user.getName() : "");
        bottomLayout.setVipLevel(qAndAInfoResult.user != null ? qAndAInfoResult.user.getLevel() : 0);
        bottomLayout.setAnswerTime(qAndAInfoResult.dateline);
        bottomLayout.setReplies(qAndAInfoResult.replies);
        // Time and the answer button stay visible unless recommend mode is on.
        bottomLayout.setTimeVisible(!mIsRecommendType);
        bottomLayout.setAnswerVisible(!mIsRecommendType);
        bottomLayout.setOnClickAnswerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(context, QAndADetailActivity.class);
                tIntent.setAction("show_detail");
                tIntent.putExtra("tid", qAndAInfoResult.id);
                tIntent.putExtra("pid", qAndAInfoResult.pid);
                // Passes true for the answer flag, where the ad banner passes false.
                tIntent.putExtra("answer", true);
                context.startActivity(tIntent);
            }
        });
    }

}
