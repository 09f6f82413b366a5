/*
 * Builds and fills the large-image ad template, which shows the summary rather than the title. As
 * in the other templates, newView inflates without attaching, caches the child views and tags the
 * root with this object, and AdView calls updateView on that tag. The image height is recomputed
 * on every update from the screen width.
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
 * 大图模板
 */

public class AdItemView22 implements IAdItemView {
    private ImageView ivAdImage;
    private TextView tvAdTitle;
    private AdViewBottom adViewBottom;

    @Override
    public View newView(Context context, ViewGroup adContentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.ad_template_new_2_2,
                adContentView, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title);
        ivAdImage = (ImageView) view.findViewById(R.id.ad_img);
        adViewBottom = (AdViewBottom) view.findViewById(R.id.adViewBottom);
        // AdView finds this object again through the tag, so it must stay set.
        view.setTag(this);
        return view;
    }



    @Override
    public void updateView(Context context, AdData adData, String adId) {
        adViewBottom.setAdId(adId);
        if (adData != null) {
            // This template shows the summary, where the small-image template shows the title.
            tvAdTitle.setText(adData.getSummary());
            adViewBottom.setAdSource(adData.getSource());
            int pxImgWidth = PxUtil.getScreenWidth(context);
            // Half the screen width minus dimenPx45. For example, a 1080 px screen with dimenPx45
            // at 45 px gives 540 - 45 = 495 px.
            int pxImgHeight = pxImgWidth / 2 - context.getResources()
                    .getDimensionPixelSize(R.dimen.dimenPx45);
            // The cast needs the image's parent in ad_template_new_2_2 to be a RelativeLayout;
            // changing that parent breaks this line.
            RelativeLayout.LayoutParams tLayoutParams = (RelativeLayout.LayoutParams) ivAdImage.getLayoutParams();
            tLayoutParams.height = pxImgHeight;
            ivAdImage.setLayoutParams(tLayoutParams);
            // The first URL is used, or null when none exist.
            String imgUrl = adData.getImgUrls() != null && adData.getImgUrls().length > 0 ?
                    adData.getImgUrls()[0] : null;
            GlideUtil.loadDrawableImage(context, ivAdImage, imgUrl);
        }
    }


}
