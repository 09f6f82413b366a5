/*
 * Shows the newest-circle feed in a pull-to-refresh list whose header carries a banner, and acts
 * as the view for CircleNewestPresenter. The views are built in createView, and then
 * bbsViewCreated attaches the listeners and creates the presenter. A full reload,
 * sendAllRequest(true), runs on first display, on an empty-layout tap, on a pull, on network
 * reconnect and on return from login. Reaching the foot asks for the next page instead. The
 * presenter answers through the MVPView methods, which fill the adapter and stop the refresh
 * indicators.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.circlenewest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleListAdapter;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.widget.CircleCommonHeaderView;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;

import java.util.List;

public class CircleNewestFragment extends BBSBaseFragment implements CircleListAdapter.Callback, OnScrollEdgeListener, CircleNewestContract.MVPView {

    private RefreshListView refreshListView;
    private CircleListAdapter mCircleAdapter;

    /**
     * Request code for the login screen opened by jumpToLoginPage; onActivityResult reloads on it
     * whatever the result code.
     */
    private static final int REQUEST_UPDATE_ITEM_LIKE_STATUS = 0;

    public static final String TAG = CircleNewestFragment.class.getSimpleName();

    private CircleCommonHeaderView circleCommonHeaderView;

    private CircleNewestPresenter mCircleNewestPresenter;
    private CircleCommonHeaderView.OnVisibilityListener mOnVisibilityListener;

    public CircleNewestFragment() {
    }

    public static CircleNewestFragment newInstance() {
        return new CircleNewestFragment();
    }

    /**
     * Runs after each successful list load; it sets up the action bar title and icons and makes
     * the list visible.
     */
    private void onLoadFinished() {
        customActionBar.setLeftIcon(R.drawable.action_bar_icon_post);
        customActionBar.setLeftIconContentDescription(getResources().getString(R.string.accessibility_button_message));
        customActionBar.setTitle(R.string.circle_title_newestcircle);
        customActionBar.setTitleColor(R.color.color_black_60);
        customActionBar.setRightIcon(R.drawable.action_bar_icon_search);
        customActionBar.setRightIconContentDescription(getResources().getString(R.string.accessibility_button_search));

        refreshListView.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(container);
    }

    /**
     * The header is added before setAdapter is called, which older ListView versions require.
     */
    private View initViews(ViewGroup container) {
        View tRoot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_newest_circle, container, false);

        // The header is inflated without a parent and its grid is hidden, so here it serves only
        // as the banner area.
        circleCommonHeaderView = (CircleCommonHeaderView) getActivity().getLayoutInflater().inflate(R.layout.fragment_circle_head, null);
        circleCommonHeaderView.hideGridView();

        mCircleAdapter = new CircleListAdapter(getActivity(), this);

        refreshListView = (RefreshListView) tRoot.findViewById(R.id.circle_list);
        refreshListView.getRefreshableView().addHeaderView(circleCommonHeaderView);
        refreshListView.getRefreshableView().setAdapter(mCircleAdapter);
        refreshListView.setRefreshable(true);
        refreshListView.disableWhenHorizontalMove();
        refreshListView.setDividerHeight(0);

        // When the header becomes visible it takes focus. FOCUS_AFTER_DESCENDANTS, set below, lets
        // the list's children get focus before the list itself.
        mOnVisibilityListener = new CircleCommonHeaderView.OnVisibilityListener() {
            @Override
            public void onViewVisible() {
                circleCommonHeaderView.requestFocus();
            }

            @Override
            public void onViewInvisible() {

            }
        };
        circleCommonHeaderView.setVisibilityListener(mOnVisibilityListener);
        circleCommonHeaderView.setBannerPrefix("newest_circle_banner_delete_time");
        refreshListView.getRefreshableView().setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        return tRoot;

    }

    @Override
    protected void onClickEmptyLayout() {
        mCircleNewestPresenter.sendAllRequest(true);

    }

    @Override
    public void bbsViewCreated(View view, Bundle savedInstanceState) {
        super.bbsViewCreated(view, savedInstanceState);
        initListener();
        // The presenter is created after the listeners are set, but they only call it on later
        // user or scroll events.
        mCircleNewestPresenter = new CircleNewestPresenter(this);
        mCircleNewestPresenter.sendAllRequest(true);
        initYellowBarTypes(new NotificationType[]{NotificationType.NETWORK, NotificationType.FAKE_STATUS});
    }

    private void initListener() {
        // 下拉刷新
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {

                mCircleNewestPresenter.sendAllRequest(true);
                circleCommonHeaderView.showBannerView();
            }
        });
        // 列表点击
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Because a header was added, the parent's adapter wraps mCircleAdapter and
                // position 0 is the header, whose item is null, so taps on the header are skipped.
                if (parent.getAdapter().getItem(position) != null) {
                    //统计点击事件，只统计前十条记录的点击事件
                    if (position < 10) {
                        // Positions count the header, so the first post is position 1 and logs
                        // CLICK + "_01". Only positions below 10 are counted.
                        BBSMiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_FORUM, Analytics.Key.CLICK + "_0" + position);
                    }
                    CircleRecommendInfo info = (CircleRecommendInfo) parent.getAdapter().getItem(position);
                    ActionUtil.viewUrl(getActivity(), info.url);
                }
            }
        });
        refreshListView.setOnScrollEdgeListener(this);
        // 列表滚动
        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScroll() {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Calls track on each visible child that is an AdView, passing the list, each time
                // the list scrolls.
                for (int i = 0; i < visibleItemCount; i++) {
                    View v = view.getChildAt(i);
                    if (v instanceof AdView) {
                        ((AdView) v).track(view);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list is idle, Glide image loading resumes and the scrollbar is hidden.
                // A touch scroll or a fling pauses loading and shows the scrollbar. The casts rely
                // on the refreshable view being a CustomListView.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(getActivity());
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.pauseGlideRequests(getActivity());
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(getActivity());
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void bbsResume() {
        super.bbsResume();
        updateYellowBar();

        // Pairs with recordPageEnd in bbsPause, so each visible stretch of the page is recorded
        // between resume and pause.
        BBSMiStatInterface.recordPageStart(getActivity(), TAG);
        BBSMiStatInterface.recordCountEvent("lastest", "view");
    }

    @Override
    protected void bbsPause() {
        super.bbsPause();

        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    protected void initCustomActionBar() {
        // The left icon opens MySpaceActivity on its private-message URI, and the right icon opens
        // search.
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(getActivity(), MySpaceActivity.class);
                tIntent.setData(MySpaceActivity.sPrivateMessageUri);
                startActivity(tIntent);
            }
        });
        customActionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewSearch(getActivity());
            }
        });
        customActionBar.setBottomLineVisible(true);
        customActionBar.setLeftIconContentDescription(getString(R.string.accessibility_button_message));
        customActionBar.setRightIconContentDescription(getString(R.string.accessibility_button_search));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return under this code, successful or not, reloads the page so like states match the
        // account; the super call follows.
        if (requestCode == REQUEST_UPDATE_ITEM_LIKE_STATUS) {
            mCircleNewestPresenter.sendAllRequest(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollHead() {

    }

    @Override
    public void onScrollFoot() {
        // 加载更多
        mCircleNewestPresenter.sendCircleNewestListRequest(false);
    }

    @Override
    public void onLikeBtnClick(String tid, String pid, boolean isLike) {
        // Forwards the adapter's like tap to the presenter, which may answer with
        // onClickLikeStatusChanged or jumpToLoginPage.
        mCircleNewestPresenter.onClickLikeBtn(tid, pid, isLike);
    }

    @Override
    public void onClickLikeStatusChanged(List<CircleRecommendInfo> tCircleRecommendList) {
        // Replaces the adapter's data with the list the presenter sends back.
        mCircleAdapter.setCircleRecommendInfos(tCircleRecommendList);
    }

    @Override
    public void onNetworkConnected() {
        mCircleNewestPresenter.sendAllRequest(true);
    }

    @Override
    public void updateBannerView(CircleBannerInfo info) {
        circleCommonHeaderView.updateBannerView(info);
    }

    @Override
    public void requestCircleNewestListSuccess(List<CircleRecommendInfo> tCircleRecommendList) {
        // Stops the load-more footer, swaps in the new data and restores the action bar through
        // onLoadFinished.
        refreshListView.hideRefreshFooter();
        mCircleAdapter.setCircleRecommendInfos(tCircleRecommendList);
        onLoadFinished();
    }

    @Override
    public void showErrorView() {
        // Errors and successes both end the pull indicator and the footer, so neither stays
        // spinning.
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void requestSuccess() {
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void jumpToLoginPage() {
        // The callback can arrive after the fragment has left its activity, so the login screen is
        // only started when one is attached.
        if (getActivity() != null) {
            startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_UPDATE_ITEM_LIKE_STATUS);
        }
    }


    @Override
    public void bbsDestroy() {
        super.bbsDestroy();
        // Lets the presenter stop its work once the fragment's own teardown has run.
        mCircleNewestPresenter.onDestroy();
    }

    @Override
    public View getViewCanScrollTop() {
        // Returns null before the views exist.
        return (refreshListView == null) ? null : refreshListView.getRefreshableView();
    }

    @Override
    public void clickHasSelectedItem() {
        super.clickHasSelectedItem();
        if (null != refreshListView) {
            // Tapping the tab that is already selected starts a pull-style refresh, if the list
            // exists.
            refreshListView.autoRefresh();
        }
    }

    @Override
    public ListView getAdParentListView() {
        return (refreshListView == null) ? null : refreshListView.getListView();
    }

    @Override
    public void updateWhenActivityResume() {
        // Records ad exposure again each time the host activity resumes.
        statisticsAdExposure();
    }
}
