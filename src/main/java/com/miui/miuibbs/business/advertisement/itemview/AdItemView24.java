/*
 * Builds and fills the long-strip ad template, which shows the summary and turns on the bottom
 * strip's download count and download button. newView inflates without attaching, caches the views
 * and tags the root with this object so that AdView can call updateView. The image is loaded
 * through ImageUtils with a drawable resource and a RoundTransform instead of GlideUtil.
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
import com.miui.miuibbs.business.advertisement.AdViewBottom;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.widget.RoundTransform;

/**
 * 长条模板
 */

public class AdItemView24 implements IAdItemView {
    private ImageView ivAdImage;
    private TextView tvAdTitle;
    private AdViewBottom adViewBottom;

    @Override
    public View newView(Context context, ViewGroup adContentView) {
         View view = LayoutInflater.from(context).inflate(R.layout.ad_template_new_2_4,
                adContentView, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title_header);
        ivAdImage = (ImageView) view.findViewById(R.id.ad_img);
        adViewBottom = (AdViewBottom) view.findViewById(R.id.adViewBottom);
        // The tag is how AdView reaches updateView from the cached view.
        view.setTag(this);
        return view;
    }

    @Override
    public void updateView(Context context, AdData adInfo, String selfAdId) {
        // Set even when adInfo is null.
        adViewBottom.setAdId(selfAdId);
        if (adInfo != null) {
            tvAdTitle.setText(adInfo.getSummary());
            adViewBottom.setAdSource(adInfo.getSource());
            // The count is formatted and its plural chosen in AdViewBottom.setAllDownloadNum.
            adViewBottom.setAllDownloadNum(adInfo.getAllDownloadNum());
            // Both download views are switched on on each update, which this template needs
            // because AdViewBottom leaves them as the layout defines them.
            adViewBottom.setAllDownLoadNumVisible(true);
            adViewBottom.setDownloadBtnVisible(true);
            // The first URL is used, or null when the array is null or empty.
            String imgUrl = adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0 ?
                    adInfo.getImgUrls()[0] : null;
            // R.drawable.solid_gray_line and a new RoundTransform are passed to ImageUtils with
            // the URL on each update.
            ImageUtils.loadTransformImage(ivAdImage, imgUrl, R.drawable.solid_gray_line, new RoundTransform(context));

        }
    }


}
