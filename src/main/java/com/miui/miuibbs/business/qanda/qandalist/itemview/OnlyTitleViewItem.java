/*
 * Builds and binds the text-only row: a title with an optional reward badge, and a bottom bar with
 * author, time, replies and an answer button that opens the detail screen. Child views are looked
 * up once in newView and refilled on each bindView.
 */
package com.miui.miuibbs.business.qanda.qandalist.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;

public class OnlyTitleViewItem extends QAndAItemBaseView {

    private QAndAItemBottom bottomLayout;
    private TextView tvTitle, tvRewardWealth;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_q_and_a_only_title, parent, false);
        tvTitle = (TextView) tItemView.findViewById(R.id.tvTitle);
        tvRewardWealth = (TextView) tItemView.findViewById(R.id.tvRewardWealth);
        bottomLayout = (QAndAItemBottom) tItemView.findViewById(R.id.bottomLayout);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(final Context context, final QAndAInfoResult qAndAInfoResult) {
        // There is no null check here because the adapter only binds non-null entries. It uses the
        // same rule as the multi-picture row: a reward of 0 or recommend mode hides the badge;
        // otherwise the badge shows the magnitude and the title goes through start_blank_title.
        if (qAndAInfoResult.rewardprice == 0 || mIsRecommendType) {
            tvRewardWealth.setVisibility(View.GONE);
            tvTitle.setText(qAndAInfoResult.title);
        } else {
            tvRewardWealth.setVisibility(View.VISIBLE);
            tvRewardWealth.setText(String.valueOf(Math.abs(qAndAInfoResult.rewardprice)));
            tvTitle.setText(String.format(context.getResources().getString(R.string.start_blank_title), qAndAInfoResult.title));
        }
        // Unlike the multi-picture row, this method does not toggle time or answer visibility, so
        // here recommend mode only hides the reward.
        bottomLayout.setAuthorName(qAndAInfoResult.user != null ? qAndAInfoResult.user.getName() : "");
        bottomLayout.setVipLevel(qAndAInfoResult.user != null ? qAndAInfoResult.user.getLevel() : 0);
        bottomLayout.setAnswerTime(qAndAInfoResult.dateline);
        bottomLayout.setReplies(qAndAInfoResult.replies);
        bottomLayout.setOnClickAnswerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(context, QAndADetailActivity.class);
                tIntent.setAction("show_detail");
                tIntent.putExtra("tid", qAndAInfoResult.id);
                tIntent.putExtra("pid", qAndAInfoResult.pid);
                // Uses the same extras as the multi-picture row's answer button.
                tIntent.putExtra("answer", true);
                context.startActivity(tIntent);
            }
        });
    }
}
