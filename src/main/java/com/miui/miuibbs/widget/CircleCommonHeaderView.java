/*
 * Builds the header shown above a circle list: a grid of circle entries plus a banner the user can
 * close. Tapping a grid entry opens SpecificCircleActivity for that circle, and tapping the banner
 * opens its URL and records a statistics event. Closing the banner stores the current time in the
 * default preferences under the banner prefix plus the user id, and the banner then stays hidden
 * for 30 minutes. onFinishInflate must run before any update, and setBannerPrefix must be called
 * before banner use, since the preference key and the event names both depend on the prefix.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerImageView;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CommonHeaderInfo;
import com.miui.miuibbs.business.circle.circlelist.CommonHeaderView;
import com.miui.miuibbs.business.specificcircle.SpecificCircleActivity;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleCommonHeaderView extends LinearLayout implements CommonHeaderView.Callback, CircleBannerImageView.Callback{

    public static final String TAG = CircleCommonHeaderView.class.getSimpleName();
    /**
     * These two values serve both as preference key prefixes and as the test that picks which
     * statistics event to record; any other prefix still stores the close time but records no
     * event.
     */
    public static final String KEY_MY_CIRCLE_DELETE_TIME = "my_circle_banner_delete_time";
    public static final String KEY_NEWEST_CIRCLE_DELETE_TIME = "newest_circle_banner_delete_time";

    private Context mContext;
    private CommonHeaderView vHeaderView;
    /**
     * Holds the same list that was last passed to the grid, so a clicked grid position indexes the
     * matching entry.
     */
    private List<CommonHeaderInfo> mHeadInfos;
    private String mBannerPrefix;
    private CircleBannerImageView mBannerView;
    /**
     * Kept even while the banner is hidden, so showBannerView can show it again later without new
     * data.
     */
    private CircleBannerInfo mBannerInfo;

    /**
     * 1000 * 60 = 60000 ms.
     */
    private final static long MILLISECONDS_PER_MINUTE = 1000 * 60;

    private LinearLayout llBannerLayout;
    private View mBottomLine;

    private OnVisibilityListener mOnVisibilityListener;

    public CircleCommonHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CircleCommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleCommonHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Starts as an empty list, not null, so the field is never null before the first
        // updateGridView.
        mHeadInfos = new ArrayList<>();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        vHeaderView = UiUtil.findViewById(this, R.id.vHeadView);
        vHeaderView.setCallback(this);
        mBottomLine = findViewById(R.id.vBottomLine);
        llBannerLayout = (LinearLayout)findViewById(R.id.banner_layout);
        mBannerView = (CircleBannerImageView) findViewById(R.id.banner_image);
        mBannerView.setCallback(this);
    }

    @Override
    public void onClickSpecificCircle(int position) {
        // The position comes from the grid and indexes mHeadInfos; this only holds because
        // updateGridView gives the grid and this field the same list.
        CommonHeaderInfo tInfo = mHeadInfos.get(position);
        viewSpecificCircleActivity(mContext, tInfo.id, tInfo.getName());
    }
    private void viewSpecificCircleActivity(Context context, String id, String name) {
        Intent tIntent = new Intent(context, SpecificCircleActivity.class);
        tIntent.putExtra("id", id);
        tIntent.putExtra("name", name);
        context.startActivity(tIntent);
    }

    public void setBannerPrefix(String prefix) {
        mBannerPrefix = prefix;
    }

    @Override
    public void onClickCloseBanner() {
        // The key is prefix plus uid, with an empty uid when no account info is available, so each
        // user's close time is kept apart and logged-out closes share one key.
        long now = System.currentTimeMillis();
        String uid = "";
        MyInfo tInfo = BbsAccountManager.getInstance().getMyInfo();
        if( tInfo != null){
            uid = tInfo.getUid();
        }
        PreferencesUtil.getDefaultPreferences(mContext).edit().putLong(mBannerPrefix + uid, now).apply();
        llBannerLayout.setVisibility(View.GONE);
        // Calls equals on the prefix, so a close before setBannerPrefix has been called would
        // throw.
        if(mBannerPrefix.equals(KEY_MY_CIRCLE_DELETE_TIME)) {
            BBSMiStatInterface.recordCountEvent("closebanner_circle","click");
        }else if(mBannerPrefix.equals(KEY_NEWEST_CIRCLE_DELETE_TIME)){
            BBSMiStatInterface.recordCountEvent("closebanner_lastest","click");
        }
    }


    /**
     * 更新数据
     *
     * @param infos 数据源
     */
    public void updateGridView(List<CommonHeaderInfo> infos) {
        // The list is stored by reference, not copied, so later changes by the caller show up in
        // click lookups.
        mHeadInfos = infos;
        vHeaderView.updateGridView(infos);
    }

    public void showBannerView() {
        // Checks again against the stored info, so a banner hidden by a recent close comes back
        // once 30 minutes have passed and this is called.
        if (mBannerInfo == null || !StringUtils.notEmpty(mBannerInfo.image) || isLessThan30minute()) {
            //隐藏
            llBannerLayout.setVisibility(View.GONE);
        } else {
            //显示
            updateBannerView(mBannerInfo);
        }
    }

    public void updateBannerView(CircleBannerInfo info) {
        // Stored before the visibility check, so hidden banner data is still kept for
        // showBannerView.
        mBannerInfo = info;
        if (info == null || !StringUtils.notEmpty(info.image) || isLessThan30minute()) {
            //隐藏
            llBannerLayout.setVisibility(View.GONE);
        } else {
            //显示
            llBannerLayout.setVisibility(View.VISIBLE);
            // The bottom line is forced visible with the banner, even if hideGridView hid it
            // earlier.
            showBottomLine();

            // The URL is captured now, but the prefix is read when the click happens.
            final String tUrl = info.url;
            ImageUtils.loadImage(mBannerView.ivBannerView, info.image, R.drawable.solid_gray_line);
            mBannerView.ivBannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewUrl(mContext, tUrl);
                    if (KEY_MY_CIRCLE_DELETE_TIME.equals(mBannerPrefix)) {
                        BBSMiStatInterface.recordCountEvent("banner_circle", "click");
                    } else if (KEY_NEWEST_CIRCLE_DELETE_TIME.equals(mBannerPrefix)) {
                        BBSMiStatInterface.recordCountEvent("banner_lastest", "click");
                    }
                }
            });
        }
    }



    private boolean isLessThan30minute() {
        String tUid = "";
        MyInfo tInfo = BbsAccountManager.getInstance().getMyInfo();
        if( tInfo != null){
            tUid = tInfo.getUid();
        }
        String key = mBannerPrefix + tUid;
        // The default of -1 means no close has been stored, so the banner is not held back.
        long closeTime = PreferencesUtil.getDefaultPreferences(mContext).getLong(key, -1);
        // Integer division counts whole minutes, so an elapsed 29 min 59 s gives 29 and still
        // hides, while 30 min gives 30 and shows; a stored time later than now gives a negative
        // value and also hides.
        if (closeTime >= 0 && (System.currentTimeMillis() - closeTime) / MILLISECONDS_PER_MINUTE < 30) {
            return true;
        }
        return false;
    }


    public void showGridView() {
        // The grid and the bottom line are shown and hidden together.
        vHeaderView.setVisibility(View.VISIBLE);
        mBottomLine.setVisibility(View.VISIBLE);
    }

    public void hideGridView() {
        vHeaderView.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    public void showBottomLine() {
        mBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Forwards window visibility to the listener: VISIBLE calls onViewVisible, INVISIBLE or
        // GONE calls onViewInvisible, and nothing is called while no listener is set.
        if (mOnVisibilityListener != null) {
            if (visibility == VISIBLE) {
                mOnVisibilityListener.onViewVisible();
            } else if (visibility == INVISIBLE || visibility == GONE) {
                mOnVisibilityListener.onViewInvisible();
            }
        }
    }


    public void setVisibilityListener(OnVisibilityListener lis) {
        mOnVisibilityListener = lis;
    }


    public interface OnVisibilityListener {
        void onViewVisible ();
        void onViewInvisible();
    }
}
