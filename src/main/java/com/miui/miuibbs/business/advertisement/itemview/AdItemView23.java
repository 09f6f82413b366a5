/*
 * Builds and fills the three-image ad template. newView inflates without attaching, caches the
 * title, the three images and the bottom strip, and tags the root with this object so that AdView
 * can call updateView. On each update, updateView sets one common height for all three images from
 * the screen width and loads up to three URLs in order, loading null into any image without a URL.
 */
package com.miui.miuibbs.business.advertisement.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdViewBottom;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.PxUtil;

/**
 * 三图模板
 */

public class AdItemView23 implements IAdItemView {

    private TextView tvAdTitle;
    private ImageView ivAdImage1;
    private ImageView ivAdImage2;
    private ImageView ivAdImage3;
    private RelativeLayout rlThreePicContainer;
    private AdViewBottom adViewBottom;

    @Override
    public View newView(Context context, ViewGroup adContentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.ad_template_new_2_3,
                adContentView, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title);
        ivAdImage1 = (ImageView) view.findViewById(R.id.ad_img_1);
        ivAdImage2 = (ImageView) view.findViewById(R.id.ad_img_2);
        ivAdImage3 = (ImageView) view.findViewById(R.id.ad_img_3);
        rlThreePicContainer = (RelativeLayout) view.findViewById(R.id.rlThreePicContainer);
        adViewBottom = (AdViewBottom) view.findViewById(R.id.adViewBottom);

        view.setTag(this);
        return view;
    }

    @Override
    public void updateView(Context context, AdData adInfo, String selfAdId) {
        // Set even when adInfo is null, so the close control carries the current id.
        adViewBottom.setAdId(selfAdId);
        if (adInfo != null) {
            tvAdTitle.setText(adInfo.getTitle());
            adViewBottom.setAdSource(adInfo.getSource());
            // Screen width minus two dimenPx45 and two dimenPx20. For example, 1080 - 2×45 - 2×20
            // = 950 px.
            int pxImgWidth = PxUtil.getScreenWidth(context) - context.getResources()
                    .getDimensionPixelSize(R.dimen.dimenPx45) * 2
                    - context.getResources().getDimensionPixelSize(R.dimen.dimenPx20) * 2;

            // The multiplication comes before the integer division, so 950 gives 1900 / 9 = 211
            // px, where 950 / 9 × 2 would give 210.
            int pxImgHeight = pxImgWidth * 2 / 9;

            // The first two images must sit in LinearLayout parents and the third in a
            // RelativeLayout parent in ad_template_new_2_3, or these casts throw.
            LinearLayout.LayoutParams tLayoutParams1 = (LinearLayout.LayoutParams) ivAdImage1.getLayoutParams();
            tLayoutParams1.height = pxImgHeight;
            ivAdImage1.setLayoutParams(tLayoutParams1);

            LinearLayout.LayoutParams tLayoutParams2 = (LinearLayout.LayoutParams) ivAdImage2.getLayoutParams();
            tLayoutParams2.height = pxImgHeight;
            ivAdImage2.setLayoutParams(tLayoutParams2);

            RelativeLayout.LayoutParams tLayoutParams3 = (RelativeLayout.LayoutParams) ivAdImage3.getLayoutParams();
            tLayoutParams3.height = pxImgHeight;
            ivAdImage3.setLayoutParams(tLayoutParams3);

            // Images 1 and 2 take URLs 0 and 1 when the array is long enough, and null otherwise;
            // with a single URL, image 2 gets null.
            GlideUtil.loadDrawableImage(context, ivAdImage1, adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0 ?
                    adInfo.getImgUrls()[0] : null);

            GlideUtil.loadDrawableImage(context, ivAdImage2, adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 1 ?
                    adInfo.getImgUrls()[1] : null);

            // The third image is loaded only when at least three URLs exist; otherwise null is
            // loaded into it.
            if (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 2) {
                GlideUtil.loadDrawableImage(context, ivAdImage3, adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 2 ?
                        adInfo.getImgUrls()[2] : null);
            } else {
                GlideUtil.loadDrawableImage(context, ivAdImage3, null);
            }
        }
    }


}
