/*
 * Builds and fills the small-image ad template. newView inflates the layout without attaching it,
 * keeps its title, image and bottom-strip views in fields and tags the root with this object;
 * AdView later gets the object back from that tag to call updateView. newView must run before
 * updateView, because the fields are null until then, and each instance serves the single view it
 * created.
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
import com.miui.miuibbs.util.GlideUtil;

/**
 * 小图模板
 */

public class AdItemView21 implements IAdItemView {

    /**
     * These fields are set only by newView and belong to the view it returned.
     */
    private ImageView ivAdImage;
    private TextView tvAdTitle;
    private AdViewBottom adViewBottom;

    @Override
    public View newView(Context context, ViewGroup adContentView) {
         View view = LayoutInflater.from(context).inflate(R.layout.ad_template_new_2_1,
                adContentView, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title_header);
        ivAdImage = (ImageView) view.findViewById(R.id.ad_img);
        adViewBottom = (AdViewBottom) view.findViewById(R.id.adViewBottom);
        // The tag lets AdView find this object again from the cached view alone.
        view.setTag(this);
        return view;
    }

    @Override
    public void updateView(Context context, AdData adInfo, String adId) {
        // The ad id is set even when adInfo is null, so the close control always carries the
        // latest id.
        adViewBottom.setAdId(adId);
        if (adInfo != null) {
            tvAdTitle.setText(adInfo.getTitle());
            adViewBottom.setAdSource(adInfo.getSource());
            // Uses the first URL, or null when the array is null or empty; null is passed on to
            // GlideUtil.
            String imgUrl = adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0 ?
                    adInfo.getImgUrls()[0] : null;
            GlideUtil.loadDrawableImage(context, ivAdImage, imgUrl);
        }
    }


}
