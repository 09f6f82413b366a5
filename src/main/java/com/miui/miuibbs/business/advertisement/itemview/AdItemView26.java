/*
 * Builds and fills an ad list row with a title, three side-by-side images and a bottom bar for the
 * ad id, source and download count. newView inflates the layout, caches its children in fields and
 * tags the root with this object. updateView writes into those cached views, so it must run after
 * newView on the same instance. Image heights are recomputed from the screen width on every
 * update.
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

public class AdItemView26 implements IAdItemView {

    private TextView tvAdTitle;
    private ImageView ivAdImage1;
    private ImageView ivAdImage2;
    private ImageView ivAdImage3;
    private RelativeLayout rlThreePicContainer;
    private AdViewBottom adViewBottom;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ad_template_new_2_6, parent, false);
        tvAdTitle = (TextView) view.findViewById(R.id.ad_title);
        ivAdImage1 = (ImageView) view.findViewById(R.id.ad_img_1);
        ivAdImage2 = (ImageView) view.findViewById(R.id.ad_img_2);
        ivAdImage3 = (ImageView) view.findViewById(R.id.ad_img_3);
        rlThreePicContainer = (RelativeLayout) view.findViewById(R.id.rlThreePicContainer);
        adViewBottom = (AdViewBottom) view.findViewById(R.id.adViewBottom);
        // Storing this instance as the tag lets a list recover the holder from a recycled row and
        // call updateView without looking the children up again.
        view.setTag(this);
        return view;
    }

    @Override
    public void updateView(Context context, AdData adInfo, String selfAdId) {
        String imgUrl = null;
        // The ad id is set before the null check, so the bottom bar gets it even when adInfo is
        // null; every other view then keeps what an earlier bind left.
        adViewBottom.setAdId(selfAdId);
        if (adInfo != null) {
            tvAdTitle.setText(adInfo.getTitle());
            adViewBottom.setAdSource(adInfo.getSource());
            adViewBottom.setAllDownloadNum(adInfo.getAllDownloadNum());
            adViewBottom.setAllDownLoadNumVisible(true);
            adViewBottom.setDownloadBtnVisible(true);

            int width = PxUtil.getScreenWidth(context);
            // Usable width is the screen width minus two dimenPx45 margins and two dimenPx20 gaps;
            // if those resolve to 45 and 20 px, a 1080 px screen gives 1080 - 90 - 40 = 950.
            int showWidthSum = width - context.getResources().getDimensionPixelSize(R.dimen.dimenPx45) * 2 - context.getResources().getDimensionPixelSize(R.dimen.dimenPx20) * 2;
            // Each image is 2/9 of that width tall; 950 * 2 / 9 = 211, with integer division
            // dropping the remainder.
            int height = showWidthSum * 2 / 9;

            // The first two images sit in a LinearLayout and the third in a RelativeLayout, so
            // each cast must match its parent in the layout or a ClassCastException is thrown.
            LinearLayout.LayoutParams tLayoutParams1 = (LinearLayout.LayoutParams) ivAdImage1.getLayoutParams();
            tLayoutParams1.height = height;
            ivAdImage1.setLayoutParams(tLayoutParams1);

            LinearLayout.LayoutParams tLayoutParams2 = (LinearLayout.LayoutParams) ivAdImage2.getLayoutParams();
            tLayoutParams2.height = height;
            ivAdImage2.setLayoutParams(tLayoutParams2);

            RelativeLayout.LayoutParams tLayoutParams3 = (RelativeLayout.LayoutParams) ivAdImage3.getLayoutParams();
            tLayoutParams3.height = height;
            ivAdImage3.setLayoutParams(tLayoutParams3);


            // A missing or too short url array passes null for that slot instead of indexing past
            // the end.
            GlideUtil.loadDrawableImage(context, ivAdImage1, (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0 ?
                    adInfo.getImgUrls()[0] : null));
            GlideUtil.loadDrawableImage(context, ivAdImage2, (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 1 ?
                    adInfo.getImgUrls()[1] : null));
            // The third image is loaded only when at least three urls exist. Otherwise ivAdImage3
            // is loaded with null, like the first two.
            if (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 2) {
                GlideUtil.loadDrawableImage(context, ivAdImage3, (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 2 ?
                        adInfo.getImgUrls()[2] : imgUrl));
            } else {
                GlideUtil.loadDrawableImage(context, ivAdImage3, imgUrl);
            }
        }
    }
}
