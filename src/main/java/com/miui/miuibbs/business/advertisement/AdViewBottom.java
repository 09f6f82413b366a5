/*
 * Draws the bottom strip shared by the ad templates: source text, total download count, download
 * button and a close control. It inflates its layout into itself when constructed, and each
 * template's updateView fills it through the setters. Tapping the close control posts a
 * "delete_id" event that carries the ad id last given to setAdId.
 */
package com.miui.miuibbs.business.advertisement;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.StringUtils;

public class AdViewBottom extends LinearLayout {
    private TextView tvAdSource;
    private TextView tvAllDownloadNum;
    private TextView tvDownloadBtn;
    private FrameLayout flCloseAd;
    /**
     * Null until setAdId is called; it is posted as it stands, so a close tap before setAdId sends
     * null.
     */
    private String mAdId;

    public AdViewBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout and
        // returns it, so the child lookups search this view.
        View tView = LayoutInflater.from(context).inflate(R.layout.ad_item_bottom_view, this);
        tvAdSource = (TextView) tView.findViewById(R.id.tvAdSource);
        tvAllDownloadNum = (TextView) tView.findViewById(R.id.tvAllDownloadNum);
        tvDownloadBtn = (TextView) tView.findViewById(R.id.tvDownloadBtn);
        flCloseAd = (FrameLayout) tView.findViewById(R.id.flCloseAd);
        flCloseAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDeleteAdMessage();

            }
        });
    }


    private void sendDeleteAdMessage() {
        // The event is named "delete_id" and its single parameter is "ad_id"; receivers of
        // IntentMessageManager decide what is removed.
        IntentResultEvent tIntentResultEvent = new IntentResultEvent("delete_id");
        tIntentResultEvent.addParam("ad_id", mAdId);
        IntentMessageManager.getInstance().postMessage(tIntentResultEvent);
    }


    public void setAdSource(String adSource) {
        // Null or empty text hides the source line instead of showing it blank.
        if (StringUtils.isEmpty(adSource)) {
            tvAdSource.setVisibility(GONE);
        } else {
            tvAdSource.setText(adSource);
            tvAdSource.setVisibility(VISIBLE);
        }
    }

    public void setAllDownloadNum(long allDownloadNum) {
        String tDownloadNumber = FormatUtil.formatNumberal(getContext(), allDownloadNum);
        // The last character of the formatted number is cut off, and the rest is parsed to choose
        // the plural quantity; the full formatted text still fills the plural string's
        // placeholder.
        String tDownloadNumberFormat = tDownloadNumber.substring(0, tDownloadNumber.length() - 1);
        String download = getContext().getResources().getQuantityString(R.plurals.all_download_number,
                FormatUtil.parseInt(tDownloadNumberFormat), tDownloadNumber);
        tvAllDownloadNum.setText(download);
    }


    public void setAllDownLoadNumVisible(boolean isVisible) {
        // Templates without a download row leave these views as the layout defines them; only the
        // download templates switch them on.
        tvAllDownloadNum.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setDownloadBtnVisible(boolean isVisible) {
        tvDownloadBtn.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

}
