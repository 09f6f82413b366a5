/*
 * Binds task progress entries to rows with an icon, a title, a status label, a progress bar, an
 * optional description and an optional link. The label, its color and the link follow need = total
 * - finish. Each bound bar is remembered with its scaled finish count as its tag.
 * updateProgressAnimator then sets every remembered bar to a fraction of that count, so the
 * entries must have run initAnimationData first.
 */
package com.miui.miuibbs.business.myspace.vip;

import android.app.Activity;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class VipProgressListAdapter extends BaseAdapter {

    private Activity mContext;
    private List<VipLevelResult.Progress> mDataList = Collections.emptyList();
    /**
     * Bars seen by getView; a set, so a recycled row's bar is stored only once.
     */
    private Set<ProgressBar> mAnimatorList;

    public VipProgressListAdapter(Activity context) {
        mContext = context;
        mAnimatorList = new ArraySet<>(4);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public VipLevelResult.Progress getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VipLevelResult.Progress tProgress = getItem(position);
        // A null entry yields no row.
        if (tProgress == null) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vip_detail_progress_item, parent, false);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvFinish = (TextView) convertView.findViewById(R.id.tvFinish);
            holder.tvNeed = (TextView) convertView.findViewById(R.id.tvNeed);
            holder.pbProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
            holder.tvItemDesc = (TextView) convertView.findViewById(R.id.tvItemDesc);
            holder.tvToUrl = (TextView) convertView.findViewById(R.id.tvToUrl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String tTitle = tProgress.name;
        String tNeedLabel = "";
        // Default label color, kept when the need is positive or negative.
        int tNeedLabelColor = mContext.getResources().getColor(R.color.vip_detail_text_color_8d000000);
        // Zero means complete and hides the link. A positive value shows the amount remaining and
        // the link. A negative value leaves the label empty and hides the link.
        int tNeed = tProgress.total - tProgress.finish;

        if (tNeed == 0) {
            tNeedLabel = mContext.getResources().getString(R.string.mission_status_complete);
            tNeedLabelColor = mContext.getResources().getColor(R.color.vip_level_progress_has_complete_color);
            holder.tvToUrl.setVisibility(View.GONE);

            if(StringUtils.notEmpty(tProgress.unit)) {
                tTitle = tProgress.name + tProgress.total + tProgress.unit;
            }
        } else if (tNeed > 0) {
            if (StringUtils.notEmpty(tProgress.unit)) {
                tTitle = tProgress.name + tProgress.total + tProgress.unit;
                // With name "Posts", total 10, finish 4 and unit "pcs", the title becomes
                // "Posts10pcs" and the label is formatted with "6pcs".
                tNeedLabel = mContext.getString(R.string.vip_level_need, tProgress.total - tProgress.finish + tProgress.unit);
            } else {
                tNeedLabel = mContext.getResources().getString(R.string.vip_level_not_completed);
            }
            holder.tvToUrl.setText(tProgress.iconName);
            // The listener is replaced on each bind, so a recycled row opens this entry's URL.
            holder.tvToUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewUrl(mContext, tProgress.url);
                }
            });
            holder.tvToUrl.setVisibility(View.VISIBLE);
        } else {
            holder.tvToUrl.setVisibility(View.GONE);
        }

        holder.tvNeed.setText(tNeedLabel);
        holder.tvNeed.setTextColor(tNeedLabelColor);

        holder.tvFinish.setText(tTitle);
        // Max and tag use the scaled fields; the bar's progress itself is set only in
        // updateProgressAnimator.
        holder.pbProgress.setMax(tProgress.totalForAnimation);
        holder.pbProgress.setTag(tProgress.finishForAnimation);

        if (StringUtils.notEmpty(tProgress.description)) {
            holder.tvItemDesc.setText(tProgress.description);
            holder.tvItemDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvItemDesc.setVisibility(View.GONE);
        }
        // Registers the bar so the next progress update reaches it.
        mAnimatorList.add(holder.pbProgress);

        loadImage(holder.ivIcon, tProgress.icon, -1);

        return convertView;
    }

    /**
     * Same cached-URL loading as in the privilege adapter: an empty URL is skipped, and an
     * unchanged URL is not reloaded.
     */
    public static void loadImage(ImageView imageView, String url, int placeholder) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        if (!url.equals(imageView.getTag(R.id.pseudo_topic_image_id))) {
            ImageUtils.loadImage(imageView, url, placeholder);
            imageView.setTag(R.id.pseudo_topic_image_id, url);
        }
    }

    /**
     * A null list is ignored and the previous list kept; the given list is held by reference.
     */
    public void setDataList(List<VipLevelResult.Progress> list) {
        if (list != null) {
            mDataList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets each bar to finish * v / 128, so v from 0 to 128 moves it from empty to its finished
     * amount. With a tag of 48 and v of 64, progress is 3072 >> 7 = 24. Every bar in the set was
     * tagged with an Integer before being added, so the cast holds.
     */
    void updateProgressAnimator(int v) {
        for (ProgressBar bar : mAnimatorList) {
            int finish = (Integer) bar.getTag();
            bar.setProgress((finish * v) >> 7);
        }
    }

    static class ViewHolder {
        private ImageView ivIcon;
        private TextView tvFinish;
        private TextView tvNeed;//完成要求
        private TextView tvItemDesc;//条件描述
        private ProgressBar pbProgress;
        private TextView tvToUrl;
    }
}
