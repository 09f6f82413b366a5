/*
 * Builds and fills a single-image ad row with a title, summary, price and one rounded image.
 * newView inflates the layout, caches the four children and tags the root with this holder.
 * updateView then writes an AdData into those views and does nothing when the data is null.
 */
package com.miui.miuibbs.business.advertisement.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.widget.RoundTransform;

public class AdItemView52 implements IAdItemView {
    private TextView tvAdTitle;
    private TextView tvAdSummary;
    private TextView tvAdPrize;
    private ImageView ivAdImage;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ad_template_5_2, parent, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title_header);
        tvAdSummary = (TextView) view.findViewById(R.id.ad_summary);
        tvAdPrize = (TextView) view.findViewById(R.id.ad_prize);
        ivAdImage = (ImageView) view.findViewById(R.id.ad_img);
        view.setTag(this);
        return view;
    }

    @Override
    public void updateView(Context context, AdData adInfo, String selfAdId) {
        if (adInfo != null) {
            tvAdTitle.setText(adInfo.getTitle());
            tvAdSummary.setText(adInfo.getSummary());
            tvAdPrize.setText(adInfo.getExtra().getPrice());

            String s = null;
            // Only the first url is used; with no urls, s stays null and is still passed to the
            // loader together with a RoundTransform.
            if (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0) {
                s = adInfo.getImgUrls()[0];
            }

            GlideUtil.loadTransformImage(context, ivAdImage, s, new RoundTransform(context));
        }
    }
}
