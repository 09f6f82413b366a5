/*
 * Fills one of seven template layouts inside an ad container from an AdData and shows only that
 * one. inflateAdView adds the shared ad_template layout to the container. updateAdView then looks
 * up all seven template roots and picks one by the ad's template string ("2.1" to "2.6" and
 * "5.2"). It sets that root's texts and images and calls showLayout with its index. A null ad
 * selects index 0, and an unknown template string hides all seven.
 */
package com.miui.miuibbs.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.ImageUtils;

public class AdViewTemplate {
    /**
     * Number of template roots in ad_template. It must match the lookups in updateAdView and the
     * indices passed to showLayout.
     */
    private static final int TEMPLATE_KINDS = 7;

    public static void inflateAdView(ViewGroup rootView) {
        // Attaches the inflated views to rootView, so the template ids used below are found
        // through rootView afterwards.
        LayoutInflater.from(rootView.getContext()).inflate(R.layout.ad_template, rootView);
    }

    public static void updateAdView(ViewGroup rootView, AdData adInfo) {
        // Roots are looked up again on every call rather than cached. Position i in this array is
        // the index showLayout makes visible; for example, "2.4" maps to 3.
        ViewGroup templateArr[] = new ViewGroup[TEMPLATE_KINDS];
        templateArr[0] = (RelativeLayout) rootView.findViewById(R.id.ad_template_2_1);
        templateArr[1] = (LinearLayout) rootView.findViewById(R.id.ad_template_2_2);
        templateArr[2] = (LinearLayout) rootView.findViewById(R.id.ad_template_2_3);
        templateArr[3] = (RelativeLayout) rootView.findViewById(R.id.ad_template_2_4);
        templateArr[4] = (LinearLayout) rootView.findViewById(R.id.ad_template_2_5);
        templateArr[5] = (LinearLayout) rootView.findViewById(R.id.ad_template_2_6);
        templateArr[6] = (RelativeLayout) rootView.findViewById(R.id.ad_template_5_2);

        // A null ad shows the "2.1" root with whatever content it last held. AdView makes this
        // call while also hiding the whole container.
        if (adInfo == null) {
            showLayout(templateArr, 0);
            return;
        }

        String template = adInfo.getTemplate();
        if ("2.1".equals(template)) {
            RelativeLayout defaultLayout = (RelativeLayout) templateArr[0];
            TextView adSource = (TextView) defaultLayout.findViewById(R.id.all_download_num);
            TextView adTitle = (TextView) defaultLayout.findViewById(R.id.ad_title_header);
            ImageView adImage = (ImageView) defaultLayout.findViewById(R.id.ad_img);
            adSource.setText(adInfo.getSource());
            adTitle.setText(adInfo.getTitle());
            // Image loading is skipped when the URL array is empty, which leaves the previously
            // loaded image in place.
            if (adInfo.getImgUrls().length > 0) {
                ImageUtils.loadImage(adImage, adInfo.getImgUrls()[0], R.drawable.solid_gray_line);
            }
            showLayout(templateArr, 0);
        } else if ("2.2".equals(template)) {
            LinearLayout layout = (LinearLayout) templateArr[1];
            TextView adTitle = (TextView) layout.findViewById(R.id.ad_title);
            ImageView adImage = (ImageView) layout.findViewById(R.id.ad_img);
            TextView allDownloadNum = (TextView) layout.findViewById(R.id.all_download_num);
            allDownloadNum.setText(adInfo.getSource());
            // For "2.2", the summary rather than the title goes into the title view.
            adTitle.setText(adInfo.getSummary());
            ImageUtils.loadImage(adImage, adInfo.getImgUrls()[0], R.drawable.solid_gray_line);
            showLayout(templateArr, 1);
        } else if ("2.3".equals(template)) {
            LinearLayout layout3 = (LinearLayout) templateArr[2];
            TextView adTitle = (TextView) layout3.findViewById(R.id.ad_title);
            TextView adAllDowloadNum = (TextView) layout3.findViewById(R.id.all_download_num);
            ImageView mImage1 = (ImageView) layout3.findViewById(R.id.ad_img_1);
            ImageView mImage2 = (ImageView) layout3.findViewById(R.id.ad_img_2);
            ImageView mImage3 = (ImageView) layout3.findViewById(R.id.ad_img_3);
            adTitle.setText(adInfo.getTitle());
            adAllDowloadNum.setText(adInfo.getSource());
            // "2.3" and "2.6" read image URLs at indices 0, 1 and 2, one per image view, so these
            // ads need at least three URLs.
            ImageUtils.loadImage(mImage1, adInfo.getImgUrls()[0], R.drawable.solid_gray_line);
            ImageUtils.loadImage(mImage2, adInfo.getImgUrls()[1], R.drawable.solid_gray_line);
            ImageUtils.loadImage(mImage3, adInfo.getImgUrls()[2], R.drawable.solid_gray_line);
            showLayout(templateArr, 2);
        } else if ("2.4".equals(template)) {
            RelativeLayout layout3 = (RelativeLayout) templateArr[3];
            TextView adTitle = (TextView) layout3.findViewById(R.id.ad_title_header);
            TextView allDownloadNum = (TextView) layout3.findViewById(R.id.all_download_num);
            TextView source = (TextView) layout3.findViewById(R.id.ad_source);
            ImageView image = (ImageView) layout3.findViewById(R.id.ad_img);
            TextView downloadTextView = (TextView) layout3.findViewById(R.id.download_btn);
    
            source.setText(adInfo.getSource());
            adTitle.setText(adInfo.getSummary());
            // The download count is formatted by FormatUtil.formatNumberal and inserted into the
            // all_download_number string resource.
            String allDownloadNumber = rootView.getContext().getString(R.string.all_download_number,
                    FormatUtil.formatNumberal(rootView.getContext(), adInfo.getAllDownloadNum()));
            allDownloadNum.setText(allDownloadNumber);
    
            // adImgUrl stays null when the list is null or empty. The loader is still called with
            // it and the placeholder drawable.
            String adImgUrl = null;
            if (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0) {
                adImgUrl = adInfo.getImgUrls()[0];
            }
    
            // "2.4" and "5.2" load their image through a RoundTransform, while the other templates
            // load plainly.
            ImageUtils.loadTransformImage(image, adImgUrl, R.drawable.solid_gray_line,
                    new RoundTransform(rootView.getContext()));
            showLayout(templateArr, 3);
        } else if ("2.5".equals(template)) {
            LinearLayout transparentLayout = (LinearLayout) templateArr[4];

            TextView adTitle = (TextView) transparentLayout.findViewById(R.id.ad_title);
            TextView source = (TextView) transparentLayout.findViewById(R.id.ad_source);
            TextView allDownloadNum = (TextView) transparentLayout.findViewById(R.id.all_download_num);
            ImageView adImg = (ImageView) transparentLayout.findViewById(R.id.ad_img);
            TextView downloadTextView = (TextView) transparentLayout.findViewById(R.id.download_btn);
    
            adTitle.setText(adInfo.getSummary());
            source.setText(adInfo.getSource());
            String allDownloadNumber = rootView.getContext().getString(R.string.all_download_number,
                    FormatUtil.formatNumberal(rootView.getContext(), adInfo.getAllDownloadNum()));
            allDownloadNum.setText(allDownloadNumber);
    
            String adImgUrl = null;
            if (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0) {
                adImgUrl = adInfo.getImgUrls()[0];
            }
    
            ImageUtils.loadImage(adImg, adImgUrl, R.drawable.solid_gray_line);
            showLayout(templateArr, 4);
        } else if ("2.6".equals(template)) {
            LinearLayout layout5 = (LinearLayout) templateArr[5];
            TextView adTitle = (TextView) layout5.findViewById(R.id.ad_title);
            adTitle.setText(adInfo.getSummary());
            TextView adResource = (TextView) layout5.findViewById(R.id.ad_source);
            TextView downloadTextView = (TextView) layout5.findViewById(R.id.download_btn);
            adResource.setText(adInfo.getSource());
            TextView allDownloadNum = (TextView) layout5.findViewById(R.id.all_download_num);
            ImageView adImage1 = (ImageView) layout5.findViewById(R.id.ad_img_1);
            ImageView adImage2 = (ImageView) layout5.findViewById(R.id.ad_img_2);
            ImageView adImage3 = (ImageView) layout5.findViewById(R.id.ad_img_3);
            String allDownloadNumber = layout5.getContext()
                    .getString(R.string.all_download_number,
                            FormatUtil.formatNumberal(rootView.getContext(), adInfo.getAllDownloadNum()));
            allDownloadNum.setText(allDownloadNumber);
            ImageUtils.loadImage(adImage1, adInfo.getImgUrls()[0], R.drawable.solid_gray_line);
            ImageUtils.loadImage(adImage2, adInfo.getImgUrls()[1], R.drawable.solid_gray_line);
            ImageUtils.loadImage(adImage3, adInfo.getImgUrls()[2], R.drawable.solid_gray_line);
            showLayout(templateArr, 5);
        } else if ("5.2".equals(template)) {
            RelativeLayout miShopLayout = (RelativeLayout) templateArr[6];

            TextView adTitle = (TextView) miShopLayout.findViewById(R.id.ad_title_header);
            TextView adSummary = (TextView) miShopLayout.findViewById(R.id.ad_summary);
            TextView adPrize = (TextView) miShopLayout.findViewById(R.id.ad_prize);
            ImageView adImage = (ImageView) miShopLayout.findViewById(R.id.ad_img);

            adTitle.setText(adInfo.getTitle());
            adSummary.setText(adInfo.getSummary());
            // The price comes from the extra block, so "5.2" ads need getExtra() to be non-null.
            adPrize.setText(adInfo.getExtra().getPrice());

            String adImageUrl = null;
            if (adInfo.getImgUrls() != null && adInfo.getImgUrls().length > 0) {
                adImageUrl = adInfo.getImgUrls()[0];
            }

            ImageUtils.loadTransformImage(adImage, adImageUrl, R.drawable.solid_gray_line,
                    new RoundTransform(rootView.getContext()));
            showLayout(templateArr, 6);
        } else {
            // -1 matches no index, so every template root is hidden.
            showLayout(templateArr, -1);
        }
    }

    /**
     * Makes templateArr[index] visible and every other entry GONE, so an index outside 0 to
     * length-1 hides all of them. Every entry must be non-null because each one is touched.
     */
    public static void showLayout(ViewGroup templateArr[], int index) {
        for (int i = 0; i < templateArr.length; i++) {
            if (i == index) {
                templateArr[i].setVisibility(View.VISIBLE);
            } else {
                templateArr[i].setVisibility(View.GONE);
            }
        }
    }
}
