/*
 * Row holder for vote posts: it adds a voter-count line to the shared widgets, finds it in
 * newView, and shows and fills it in bindView after the common binding.
 */
package com.miui.miuibbs.business.circle.circlelist.itemview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.util.FormatUtil;

public class ItemVoteView extends BaseItemView {
    public RelativeLayout rlVoterLayout;
    public TextView tvVoterNumber;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_circle_vote, parent, false);
        initCommonView(tItemView, context);
        rlVoterLayout = (RelativeLayout) tItemView.findViewById(R.id.vote_view);
        tvVoterNumber = (TextView) tItemView.findViewById(R.id.voter_numbers);
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, CircleRecommendInfo circleRecommendInfo) {
        if (circleRecommendInfo != null) {
            dealCommonViews(context, circleRecommendInfo);
            // Set on every bind so the vote block shows on a reused row.
            rlVoterLayout.setVisibility(View.VISIBLE);
            Resources tRes = context.getResources();
            String tVoterNumberFormat = circleRecommendInfo.voters;
            // The voters string chooses the plural form through FormatUtil.parseInt and is also
            // passed as the format argument, so with "3" the resource's entry for 3 is used and
            // "3" is inserted as the text.
            tvVoterNumber.setText(tRes.getQuantityString(
                    R.plurals.voter_numbers, FormatUtil.parseInt(tVoterNumberFormat), tVoterNumberFormat));
        }
    }
}
