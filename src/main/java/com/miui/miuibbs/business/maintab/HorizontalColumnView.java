/*
 * A horizontal row of icon entries built from an IndexTab. setDataList hides the view when both
 * the normal and the small tab lists are null or empty; otherwise it wraps the data in an
 * IndexTabHandler and inflates one item per entry. Each item shows an icon, an optional title and
 * a new-message dot, and a dismissed dot is remembered in preferences per user, page and position.
 * A click records a statistics event, clears the dot, and either hands the jump URL to the
 * registered listener or opens it directly. The page name given to setDataList selects which
 * statistics event the clicks and window visibility are counted under.
 */
package com.miui.miuibbs.business.maintab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.maintab.fragmentpage.askeverybody.AskEverybodyFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.myspace.MySpaceEntryFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.RecommendFragment;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTabHandler;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSCalendarUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;

public class HorizontalColumnView extends FrameLayout {
    private LinearLayout llHorizontalColumnContainer;
    private View vBottomLine;
    private IndexTabHandler mIndexTabHandler;
    private String mPageName; // 页面名，用于区分打点的页面
    private String mUid;
    /**
     * Fixed middle part of the preferences key under which each item's dot-dismissal time is
     * stored.
     */
    private String NO_SHOW_HOT_TIME_KEY = "NO_SHOW_HOT_TIME_KEY";
    private OnClickHorizontalColumnItemListener mOnClickHorizontalColumnItemListener;
    /**
     * Number of items built by the last setDataList call, taken from
     * IndexTabHandler.getDataLength.
     */
    private int mLength;

    public HorizontalColumnView(Context context) {
        super(context);
        init();
    }

    public HorizontalColumnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View tView = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_colum_view, this, true);

        llHorizontalColumnContainer = (LinearLayout) tView.findViewById(R.id.llHorizontalColumnContainer);
        vBottomLine = tView.findViewById(R.id.vBottomLine);
    }

    public void setDataList(IndexTab indexTab, String pageName) {
        // Hidden unless at least one of normal or small has a non-empty tabList; for example,
        // normal null with small holding two tabs still builds the row.
        if(indexTab == null || ((indexTab.normal == null || (indexTab.normal.tabList == null || indexTab.normal.tabList.size() == 0)) && (indexTab.small == null || (indexTab.small.tabList == null || indexTab.small.tabList.size() == 0)))){
            setVisibility(GONE);
        } else {
            mPageName = pageName;
            mIndexTabHandler = new IndexTabHandler(indexTab);
            setVisibility(VISIBLE);

            mLength = mIndexTabHandler.getDataLength();
            // Old items are removed first, so calling setDataList again rebuilds the row instead
            // of appending to it.
            llHorizontalColumnContainer.removeAllViews();

            // With no logged-in user the uid is "", so every logged-out session shares the same
            // dismissal keys.
            if (BbsAccountManager.getInstance().getMyInfo() != null) {
                mUid = BbsAccountManager.getInstance().getMyInfo().getUid();
            } else {
                mUid = "";
            }

            for (int i = 0; i < mLength; i++) {
                llHorizontalColumnContainer.addView(createItemView(i));
            }
            llHorizontalColumnContainer.setHorizontalScrollBarEnabled(true);
        }
    }

    /**
     * 点击打点
     *
     * @param position 第几个item
     */
    private void recordClickEvent(int position) {
        // The "0" is a fixed prefix, not padding: position 3 gives "click_03" and position 10
        // gives "click_010". Items pass position + 1, so the first item records "click_01".
        String key = "click_0" + String.valueOf(position);
        // Page names other than these three TAG values record nothing.
        if (RecommendFragment.TAG.equals(mPageName)) {
            BBSMiStatInterface.recordCountEvent("icon_index",key);
        } else if (AskEverybodyFragment.TAG.equals(mPageName)) {
            BBSMiStatInterface.recordCountEvent("icon_QA", key);
        } else if (MySpaceEntryFragment.TAG.equals(mPageName)) {
            BBSMiStatInterface.recordCountEvent("icon_myspace", key);
        }
    }

    /**
     * 该View可见时候前台打点
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE gets past this check, so a "view" event is counted each time the window
        // becomes visible.
        if (visibility != View.INVISIBLE && visibility != View.GONE) {
            String key = "view";
            if (RecommendFragment.TAG.equals(mPageName)) {
                BBSMiStatInterface.recordCountEvent("icon_index",key);
            } else if (AskEverybodyFragment.TAG.equals(mPageName)) {
                BBSMiStatInterface.recordCountEvent("icon_QA", key);
            } else if (MySpaceEntryFragment.TAG.equals(mPageName)) {
                BBSMiStatInterface.recordCountEvent("icon_myspace", key);
            }
        }
    }

    private View createItemView(final int position){
        View tView = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_colum_item_view, llHorizontalColumnContainer,false);
        ImageView ivTabItem = (ImageView) tView.findViewById(R.id.ivTabItem);
        TextView tvTabItem = (TextView) tView.findViewById(R.id.tvTabItem);
        final ImageView ivNewMessage = (ImageView) tView.findViewById(R.id.ivNewMessage);
        mIndexTabHandler.loadTabDrawable(ivTabItem, position);

        // An item with an empty title shows only its icon.
        if(StringUtils.isEmpty(mIndexTabHandler.getTitle(position))){
            tvTabItem.setVisibility(GONE);
        } else {
            tvTabItem.setText(mIndexTabHandler.getTitle(position));
            tvTabItem.setTextColor(mIndexTabHandler.getTitleNormalColor(position));
            tvTabItem.setVisibility(VISIBLE);
        }

        // For example uid "123", page "P" and position 2 give "123PNO_SHOW_HOT_TIME_KEY_2". The
        // key is fixed when the item is built and uses the uid as it was then.
        final String tSPKey = mUid + mPageName + NO_SHOW_HOT_TIME_KEY + "_" + position;
        // The default of 0 stands for "never dismissed", so the time check below passes.
        long tBeforeClickTime = PreferencesUtil.getLong(getContext(), tSPKey, 0L);

        // The dot shows only when the current time is past the stored time and the handler reports
        // new content. After a click the stored time is BBSCalendarUtil.getEndTimeToday(), so the
        // dot stays hidden until the clock passes that value.
        boolean tIsVisibleHot = (System.currentTimeMillis() - tBeforeClickTime > 0) && mIndexTabHandler.hasNewMessage(position);
        ivNewMessage.setVisibility(tIsVisibleHot ? VISIBLE : GONE);

        // Captures the state at build time, so a click stores the time and hides the dot only if
        // the dot was shown when the item was built.
        final boolean isHotVisible = tIsVisibleHot;

        tView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClickEvent(position + 1);
                if (BbsAccountManager.getInstance().getMyInfo() != null) {
                    mUid = BbsAccountManager.getInstance().getMyInfo().getUid();
                } else {
                    mUid = "";

                }

                if (isHotVisible) {
                    PreferencesUtil.putLong(getContext(), tSPKey, BBSCalendarUtil.getEndTimeToday());
                    ivNewMessage.setVisibility(GONE);
                }

                String tJumpUrl = mIndexTabHandler.getJumpUrl(position);
                // A listener that returns true takes over the click; if there is no listener, or
                // it returns false, a non-empty URL is opened through ActionUtil and an empty one
                // is ignored.
                if(mOnClickHorizontalColumnItemListener == null || !mOnClickHorizontalColumnItemListener.OnClickHorizontalColumnItem(tJumpUrl)){
                    if(StringUtils.notEmpty(tJumpUrl)){
                        ActionUtil.viewUrl(getContext(), tJumpUrl);
                    }
                }
            }
        });
        return tView;
    }

    /**
     * 设置itemClickListener
     */
    public void setOnClickHorizontalColumnItemListener(OnClickHorizontalColumnItemListener onClickHorizontalColumnItemListener) {
        mOnClickHorizontalColumnItemListener = onClickHorizontalColumnItemListener;
    }

    /**
     * 检查是否有红点显示
     */
    public boolean isRedDotVisible(){
        // Reads the dots of the items currently in the container, so it returns false before any
        // setDataList call has built items.
        final int tChildren = llHorizontalColumnContainer.getChildCount();
        for(int i = 0; i < tChildren; i++){
            View tView = llHorizontalColumnContainer.getChildAt(i);
            if(tView != null){
                ImageView ivRedDot = (ImageView) tView.findViewById(R.id.ivNewMessage);
                if(ivRedDot != null && ivRedDot.getVisibility() == VISIBLE) return true;
            }
        }
        return false;
    }

    public interface OnClickHorizontalColumnItemListener {
        // @return true消费了事件,false不消费
        boolean OnClickHorizontalColumnItem(String jumpUrl);
    }
}
