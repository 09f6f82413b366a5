/*
 * Shows one advertisement inside this FrameLayout, using one of seven template views that are
 * created lazily and picked by the ad's template string, and reports clicks and exposures for it.
 * A caller starts with update(...), which stores the self ad id and asks the AdPresenter for ads.
 * The MVPView callbacks then arrive: updateAdView stores the data, hides every cached template and
 * shows or refreshes the matching one, while hasNoAdData only hides them. The click listener and
 * track(parentView) both read the stored mAdData. The caller should call track as the parent
 * scrolls, so that one VIEW event is recorded each time the ad enters the middle band of the
 * parent.
 */
package com.miui.miuibbs.business.advertisement;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.miuibbs.business.advertisement.itemview.AdItemView21;
import com.miui.miuibbs.business.advertisement.itemview.AdItemView22;
import com.miui.miuibbs.business.advertisement.itemview.AdItemView23;
import com.miui.miuibbs.business.advertisement.itemview.AdItemView24;
import com.miui.miuibbs.business.advertisement.itemview.AdItemView25;
import com.miui.miuibbs.business.advertisement.itemview.AdItemView26;
import com.miui.miuibbs.business.advertisement.itemview.AdItemView52;
import com.miui.miuibbs.business.advertisement.itemview.IAdItemView;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.utility.AnalyticsWrapper;

public class AdView extends FrameLayout implements AdContract.MVPView {
    /**
     * Size of the template cache: slots 0 to 6 match "2.1" to "2.6" and "5.2" in updateView, so a
     * new template needs a new slot here as well as a new case.
     */
    public static final int TEMPLATE_KINDS = 7;
    /**
     * Holds the last data passed to updateAdView and is null before that; while it is null, clicks
     * and track do nothing.
     */
    private AdData mAdData;
    /**
     * Set by update and handed to each template's updateView, which passes it to
     * AdViewBottom.setAdId; starts as "" and the three-argument update resets it to "".
     */
    private String mSelfAdId = "";
    /**
     * True while the ad counts as exposed; track flips it, and setAdExposure lets the caller reset
     * it.
     */
    private boolean mIsAdExposure;

    /**
     * Template "5.2" is counted through BBSMiStatInterface and the others through AnalyticsWrapper
     * with the click monitor URLs. The action URL is opened first, with the landing page as the
     * fallback; if both are null the click is still counted but nothing opens.
     */
    private OnClickListener mMuiAdClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdData != null) {
                if ("5.2".equals(mAdData.getTemplate())) {
                    BBSMiStatInterface.recordCountEvent("miShop_ad", "CLICK", null);
                } else {
                    new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(getContext());
                }
                if (mAdData.getActionUrl() != null) {
                    ActionUtil.viewUrl(v.getContext(), mAdData.getActionUrl(), 0);
                } else if (mAdData.getLandingPageUrl() != null) {
                    ActionUtil.viewUrl(v.getContext(), mAdData.getLandingPageUrl(), 0);
                }
            }
        }
    };

    /**
     * Cache of template views, indexed as in updateView; each slot stays null until its template
     * is first needed and is reused after that.
     */
    private View[] vgTemplates = new View[TEMPLATE_KINDS];
    private AdPresenter mAdPresenter;

    public AdView(Context context) {
        super(context);
        // All three constructors create the presenter and the click listener, so the view works
        // however it is built, in code or from XML.
        mAdPresenter = new AdPresenter(this);
        setOnClickListener(mMuiAdClickListener);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdPresenter = new AdPresenter(this);
        setOnClickListener(mMuiAdClickListener);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAdPresenter = new AdPresenter(this);
        setOnClickListener(mMuiAdClickListener);
    }

    @Override
    public void hasNoAdData() {
        // Only hides the cached template views; mAdData keeps its earlier value.
        clearAdView();
    }

    @Override
    public void updateAdView(AdData adData) {
        // The data must be stored before updateView, because updateView and addAdItemView read
        // mAdData. Clearing first leaves the matching template as the only visible one.
        mAdData = adData;
        clearAdView();
        updateView();
    }


    /**
     * Maps the template string to a cache slot; an unknown template falls into default, so every
     * template stays hidden.
     */
    private void updateView() {

        // adData must be non-null here. A null template leaves every cached view hidden, because a
        // switch on a null String throws NullPointerException.
        if (mAdData.getTemplate() == null) {
            return;
        }
        switch (mAdData.getTemplate()) {
            // 小图标题模板
            case "2.1":
                // newView inflates without attaching and tags the root with its IAdItemView, which
                // addAdItemView relies on.
                if (vgTemplates[0] == null)
                    vgTemplates[0] = new AdItemView21().newView(getContext(), this);

                addAdItemView(0);
                break;

            // 大图标题模板
            case "2.2":
                if (vgTemplates[1] == null)
                    vgTemplates[1] = new AdItemView22().newView(getContext(), this);
                addAdItemView(1);
                break;

            // 标题三图模板
            case "2.3":
                if (vgTemplates[2] == null)
                    vgTemplates[2] = new AdItemView23().newView(getContext(), this);
                addAdItemView(2);
                break;

            // 长图标题模板
            case "2.4":
                if (vgTemplates[3] == null)
                    vgTemplates[3] = new AdItemView24().newView(getContext(), this);
                addAdItemView(3);
                break;

            // 标题大头图模板
            case "2.5":
                if (vgTemplates[4] == null)
                    vgTemplates[4] = new AdItemView25().newView(getContext(), this);
                addAdItemView(4);
                break;


            // 引导图模板
            case "2.6":
                if (vgTemplates[5] == null) {
                    vgTemplates[5] = new AdItemView26().newView(getContext(), this);
                }
                addAdItemView(5);
                break;

            // 爱贴图模板
            case "5.2":
                if (vgTemplates[6] == null) {
                    vgTemplates[6] = new AdItemView52().newView(getContext(), this);
                }
                addAdItemView(6);
                break;

            default:
                break;
        }

    }


    /**
     * Shows slot i and refreshes it through the IAdItemView stored as the view's tag by newView,
     * so the cast needs that tag. The view is added only if it has no parent yet.
     */
    private void addAdItemView(int i) {
        if (vgTemplates[i] != null) {
            vgTemplates[i].setVisibility(View.VISIBLE);
            ((IAdItemView) vgTemplates[i].getTag()).updateView(getContext(), mAdData, mSelfAdId);
            // cached template views stay attached after the first add
            if (vgTemplates[i].getParent() == null) {
                addView(vgTemplates[i]);
            }
        }
    }


    /**
     * Same as the four-argument form with "" as the self ad id.
     */
    public void update(String adFrom, String muiTid, String fid) {
        update(adFrom, "", muiTid, fid);
    }

    public void update(String adFrom, String selfAdId, String muiTid, String fid) {
        // The id is stored before the request, so any template refreshed afterwards receives it.
        mSelfAdId = selfAdId;
        mAdPresenter.sendAdListRequest(adFrom, muiTid, fid);
    }


    private void clearAdView() {
        // Views are set to GONE, not removed, so they stay attached and cached for reuse.
        for (int i = 0; i < vgTemplates.length; i++) {
            View itemView = vgTemplates[i];
            if (itemView != null) {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    public void setAdExposure(boolean b) {
        mIsAdExposure = b;
    }


    /**
     * The band counts as visible when it is the parent's visible rect shrunk by half this view's
     * height at both edges. For example, a parent rect from 100 to 1100 and a view 200 high give a
     * band from 200 to 1000. A view at 900 to 1100 overlaps the band, so it becomes exposed and
     * VIEW is recorded. Once the view moves to 1050 to 1250 it lies wholly below the band, so the
     * flag resets.
     */
    public void track(View parentView) {
        if (mAdData == null || parentView == null) return;
        Rect parentRect = new Rect();
        parentView.getGlobalVisibleRect(parentRect);//可视化区域
        int topParent = parentRect.top;
        int bottomParent = parentRect.bottom;
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + getHeight();
        int visibleAreaTop = topParent + getHeight() / 2;
        int visibleAreaBottom = bottomParent - getHeight() / 2;
        // Once exposed, the flag resets only when the view lies entirely below or entirely above
        // the band, so repeated calls record one VIEW for each entry.
        if (mIsAdExposure) {
            if (top > visibleAreaBottom && bottom > visibleAreaBottom
                    || bottom < visibleAreaTop && top < visibleAreaTop) {
                mIsAdExposure = false;
            }
        } else {
            // Needs only partial overlap with the band; "5.2" is counted through
            // BBSMiStatInterface and the others through AnalyticsWrapper with the view monitor
            // URLs, mirroring the click path.
            if (top < visibleAreaBottom && bottom > visibleAreaTop) {
                mIsAdExposure = true;
                if ("5.2".equals(mAdData.getTemplate())) {
                    BBSMiStatInterface.recordCountEvent("miShop_ad", "VIEW", null);
                } else {
                    new AnalyticsWrapper("VIEW", mAdData.getEx(), mAdData.getViewMonitorUrls()).getTracker(getContext());
                }

            }
        }
    }

    @Override
    public boolean isDestroy() {
        // Always reports not destroyed.
        return false;
    }

    /**
     * The progress, error and page callbacks from MVPView do nothing in this view, and
     * needProgress always returns false.
     */
    @Override
    public void openBusinessPage() {
    }

    @Override
    public void showProgress(String errMsg) {
    }

    @Override
    public void hideProgress(String errMsg) {

    }

    @Override
    public void networkError(String errMsg, String displayMsg) {
    }

    @Override
    public void dataParseError(String errMsg, String displayMsg) {
    }

    @Override
    public boolean needProgress(String errMsg, boolean isRefresh) {
        return false;
    }
}
