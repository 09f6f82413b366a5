/*
 * Builds and fills the download-style large-image template. It combines the summary and download
 * row of the long-strip template with the image height of the large-image template. newView
 * inflates without attaching, caches the views and tags the root with this object, and AdView then
 * calls updateView on that object. The image height is recomputed from the screen width on every
 * update.
 */
package com.miui.miuibbs.business.advertisement.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdViewBottom;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.PxUtil;

/**
 * 下载大图
 */

public class AdItemView25 implements IAdItemView {
    private ImageView ivAdImage;
    private TextView tvAdTitle;
    private AdViewBottom adViewBottom;

    @Override
    public View newView(Context context, ViewGroup adContentView) {
         View view = LayoutInflater.from(context).inflate(R.layout.ad_template_new_2_5,
                adContentView, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title);
        ivAdImage = (ImageView) view.findViewById(R.id.ad_img);
        adViewBottom = (AdViewBottom) view.findViewById(R.id.adViewBottom);
        // AdView reaches updateView through this tag.
        view.setTag(this);
        return view;
    }

    @Override
    public void updateView(Context context, AdData adInfo, String selfAdId) {
        // Set even when adInfo is null, so the close control carries the current id.
        adViewBottom.setAdId(selfAdId);
        if (adInfo != null) {
            tvAdTitle.setText(adInfo.getSummary());
            adViewBottom.setAdSource(adInfo.getSource());
            adViewBottom.setAllDownloadNum(adInfo.getAllDownloadNum());
            // The download count and button are shown on each update, since AdViewBottom does not
            // turn them on by itself.
            adViewBottom.setAllDownLoadNumVisible(true);
            adViewBottom.setDownloadBtnVisible(true);

            int pxImgWidth = PxUtil.getScreenWidth(context);

            // Half the screen width minus dimenPx45. For example, 1080 / 2 - 45 = 495 px when
            // dimenPx45 is 45 px; an odd width such as 1081 also gives 540 before the subtraction.
            int pxImgHeight = pxImgWidth / 2 - context.getResources()
                    .getDimensionPixelSize(R.dimen.dimenPx45);

            // The cast needs the image's parent in ad_template_new_2_5 to be a RelativeLayout.
            RelativeLayout.LayoutParams tLayoutParams = (RelativeLayout.LayoutParams) ivAdImage.getLayoutParams();
            tLayoutParams.height = pxImgHeight;
            ivAdImage.setLayoutParams(tLayoutParams);

            // The first URL is used, or null when none exist; GlideUtil receives that null as it
            // is.
            String imgUrl = adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0 ?
                    adInfo.getImgUrls()[0] : null;
            GlideUtil.loadDrawableImage(context, ivAdImage, imgUrl);
        }
    }


}
