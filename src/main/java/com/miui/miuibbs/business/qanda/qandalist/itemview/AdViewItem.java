/*
 * Builds and binds the banner row for an ad entry: one full-width image whose click either opens
 * the Q&A detail screen or passes the entry's URL to ActionUtil. The image size is computed once
 * from the screen width and kept in static fields shared by every AdViewItem.
 */
package com.miui.miuibbs.business.qanda.qandalist.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.PxUtil;

public class AdViewItem extends QAndAItemBaseView {
    private ImageView ivAd;
    /**
     * Static, so the first holder that runs checkWidthAndHeight sets the size for all later ad
     * rows.
     */
    private static int mImageWidth, mImageHeight;

    @Override
    public View newView(final Context context, ViewGroup parent) {
        View tView = LayoutInflater.from(context).inflate(R.layout.item_only_one_image, parent, false);
        ivAd = (ImageView) tView.findViewById(R.id.ivAd);
        ViewGroup.LayoutParams tParams = ivAd.getLayoutParams();
        checkWidthAndHeight(context);
        tParams.height = mImageHeight;
        tParams.width = mImageWidth;
        ivAd.setLayoutParams(tParams);
        // Lets the adapter get this holder back from a recycled row.
        tView.setTag(this);
        return tView;
    }

    @Override
    public void bindView(final Context context, final QAndAInfoResult qAndAInfoResult) {
        checkWidthAndHeight(context);
        // Loads at the same size that was set on the layout, so the image matches its slot.
        GlideUtil.loadDrawableImage(context, ivAd, qAndAInfoResult.getFirstImageUrl(), mImageWidth, mImageHeight);
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //specialType为1时跳转到详情页，否则打开链接
                if ("1".equals(qAndAInfoResult.specialType)) {
                    Intent tIntent = new Intent(context, QAndADetailActivity.class);
                    tIntent.setAction("show_detail");
                    tIntent.putExtra("tid", qAndAInfoResult.id);
                    tIntent.putExtra("pid", qAndAInfoResult.pid);
                    // Passes false for the answer flag, where the answer buttons in the other rows
                    // pass true.
                    tIntent.putExtra("answer", false);
                    context.startActivity(tIntent);
                } else {
                    ActionUtil.viewUrl(context, qAndAInfoResult.url);
                }
            }
        });
    }

    private void checkWidthAndHeight(Context context) {
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            mImageWidth = PxUtil.getScreenWidth(context);
            // Keeps a 1080:360 ratio and multiplies before dividing so integer math does not
            // truncate early: a 1080-pixel screen gives 360 and a 720-pixel screen gives 240.
            mImageHeight = mImageWidth * 360 / 1080;
        }
    }
}
