/*
 * Shows the user's circle feed as a pull-to-refresh list whose header view carries a banner and a
 * grid, with a presenter doing the requests and reporting back through the view-contract methods
 * this class implements. createView builds the views, bbsViewCreated then wires listeners and
 * creates the presenter, and bbsActivityCreated registers three intent-message listeners that
 * bbsDestroy unregisters. Two flags, one for the header and one for the list, must both be set
 * before the list is made visible and its refresh indicators cleared. Reaching the bottom clears
 * the list flag and asks for more rows, while login changes, activity results and reconnection
 * send fresh requests through the presenter.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.mycircle;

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
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleListAdapter;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.CommonHeaderInfo;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;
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

import java.util.HashMap;
import java.util.List;

public class MyCircleFragment extends BBSBaseFragment implements MyCircleContract.MVPView, CircleListAdapter.Callback, OnScrollEdgeListener {
    public static final String TAG = MyCircleFragment.class.getSimpleName();
    /**
     * Request code for the login page started by jumpToLoginPage; onActivityResult matches on it
     * to re-check the cookie.
     */
    public static final int REQUEST_UPDATE_ITEM_LIKE_STATUS = 0;
    private RefreshListView refreshListView;
    private CircleCommonHeaderView circleCommonHeaderView;
    private MyCirclePresenter mMyCirclePresenter;

    private CircleListAdapter mCircleAdapter;
    private CircleCommonHeaderView.OnVisibilityListener mOnVisibilityListener;

    /**
     * Set by updateHeaderView and read with the list flag in onLoadFinished; it is never cleared
     * here.
     */
    private boolean mIsCircleHeadLoadFinished;
    /**
     * Set only in requestMyCircleListSuccess and cleared in fetchCircleList, so it also blocks
     * overlapping page requests in onScrollFoot.
     */
    private boolean mIsCircleListLoadFinished;

    public MyCircleFragment() {
    }

    public static MyCircleFragment newInstance() {
        return new MyCircleFragment();
    }

    /**
     * The root is inflated without attaching because createView returns it, and the header gets a
     * null parent so it can be handed to addHeaderView.
     */
    private View initViews(ViewGroup container) {
        View tRoot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_circle, container, false);

        circleCommonHeaderView = (CircleCommonHeaderView) getActivity().getLayoutInflater().inflate(R.layout.fragment_circle_head, null);

        mCircleAdapter = new CircleListAdapter(getActivity(), this);

        refreshListView = (RefreshListView) tRoot.findViewById(R.id.circle_list);
        // The header is added before setAdapter, an order that older ListView versions require for
        // header views.
        refreshListView.getRefreshableView().addHeaderView(circleCommonHeaderView);
        refreshListView.getRefreshableView().setAdapter(mCircleAdapter);
        refreshListView.setRefreshable(true);
        refreshListView.disableWhenHorizontalMove();
        refreshListView.setDividerHeight(0);

        // When the header becomes visible it takes focus; becoming invisible needs no action.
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

        circleCommonHeaderView.setBannerPrefix("my_circle_banner_delete_time");

        // FOCUS_AFTER_DESCENDANTS lets children such as the header take focus first, so the list
        // itself gets focus only when none of them want it.
        refreshListView.getRefreshableView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        return tRoot;
    }

    /**
     * The presenter exists only after this runs, so everything that uses mMyCirclePresenter,
     * including the intent listeners and bbsDestroy, depends on bbsViewCreated having run.
     */
    private void initRequest() {
        mMyCirclePresenter = new MyCirclePresenter(this);
        mMyCirclePresenter.ensureCookie(true);
    }

    private void initListener() {
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // A pull reloads everything and brings back the banner.
                refresh();
                circleCommonHeaderView.showBannerView();
            }
        });

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header was added without data, so a tap on it yields a null item and is
                // ignored here.
                if (parent.getAdapter().getItem(position) != null) {
                    // for statistics
                    if (position < 10) {
                        BBSMiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_FORUM, Analytics.Key.CLICK + "_0" + position);
                    }
                    CircleRecommendInfo info = (CircleRecommendInfo) parent.getAdapter().getItem(position);
                    ActionUtil.viewUrl(MyCircleFragment.this.getActivity(), info.url);
                }
            }
        });

        refreshListView.setOnScrollEdgeListener(this);

        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // for ads
                for (int i = 0; i < visibleItemCount; i++) {
                    View v = view.getChildAt(i);
                    if (v instanceof AdView) {
                        ((AdView)v).track(view);
                    }
                }
            }

            @Override
            public void onScroll() {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While idle, image loads resume and the scrollbar is hidden; during a touch
                // scroll or a fling, loads pause and the scrollbar shows. The cast assumes the
                // refreshable view is a CustomListView.
                switch (scrollState) {
                // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(MyCircleFragment.this.getActivity());
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(false);
                        break;
                        // 滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.pauseGlideRequests(MyCircleFragment.this.getActivity());
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(true);
                        break;
                        // 滚动时放开
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(MyCircleFragment.this.getActivity());
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        });

        // The notification bar reacts only to network and fake-status notices.
        initYellowBarTypes(new NotificationType[] { NotificationType.NETWORK, NotificationType.FAKE_STATUS });
    }

    /**
     * Waits for both halves: if the header arrives first nothing happens until the list arrives,
     * and then the list is shown and both the pull and footer indicators are cleared.
     */
    private void onLoadFinished() {
        if (mIsCircleHeadLoadFinished && mIsCircleListLoadFinished) {
            refreshListView.setVisibility(View.VISIBLE);
            refreshListView.refreshComplete();
            // after refresh, need hide footer
            refreshListView.hideRefreshFooter();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(container);
    }

    @Override
    protected void onClickEmptyLayout() {
        // A tap on the empty layout resends every request, the same as a pull refresh.
        mMyCirclePresenter.sendAllRequest(true);
    }

    @Override
    public void bbsViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are attached before the presenter is created so the list is wired before any
        // request can complete.
        super.bbsViewCreated(view, savedInstanceState);
        initListener();
        initRequest();
    }

    @Override
    protected void bbsResume() {
        super.bbsResume();
        updateYellowBar();

        // Page timing started here is closed by recordPageEnd in bbsPause.
        BBSMiStatInterface.recordPageStart(getActivity(), TAG);
        BBSMiStatInterface.recordCountEvent("circle", "view");
    }

    @Override
    protected void bbsPause() {
        super.bbsPause();
        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    protected void initCustomActionBar() {
        // The left icon opens the private-message page of MySpaceActivity and the right title
        // opens CircleManagerActivity.
        customActionBar.setLeftIcon(R.drawable.action_bar_icon_post);
        customActionBar.setTitle(R.string.circle_title_mycircle);
        customActionBar.setTitleColor(R.color.color_black_60);
        customActionBar.setRightTitle(R.string.circle_title_category);
        customActionBar.setRightTitleColor(R.color.color_black_60);

        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(MyCircleFragment.this.getActivity(), MySpaceActivity.class);
                tIntent.setData(MySpaceActivity.sPrivateMessageUri);
                startActivity(tIntent);
            }
        });

        customActionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(MyCircleFragment.this.getActivity(), CircleManagerActivity.class);
                startActivity(tIntent);
                BBSMiStatInterface.recordCountEvent("more_circle", "click");
            }
        });
        customActionBar.setBottomLineVisible(true);

        customActionBar.setLeftIconContentDescription(getString(R.string.accessibility_button_message));
        customActionBar.setRightIconContentDescription(getString(R.string.circle_title_category));
    }

    //for IntentMessageEvent{
    @Override
    public void bbsActivityCreated(Bundle savedInstanceState) {
        // Listeners are registered before the superclass call; each is matched by the key returned
        // from getKeyIdentifier.
        IntentMessageManager.getInstance().registerEvent(mRefreshEventListener);
        IntentMessageManager.getInstance().registerEvent(mManagerCircleEventListener);
        IntentMessageManager.getInstance().registerEvent(mLoginEventListener);
        super.bbsActivityCreated(savedInstanceState);
    }
    private IntentResultEventListener mRefreshEventListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            // Only the header is reloaded for this key; the list and its flag are untouched.
            mMyCirclePresenter.sendHeaderRequest();
        }

        @Override
        public String getKeyIdentifier() {
            return "refresh_header";
        }
    };
    IntentResultEventListener mManagerCircleEventListener = new IntentResultEventListener() {

        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            mMyCirclePresenter.onClickManagerCircleBtn();
        }

        @Override
        public String getKeyIdentifier() {
            return "manage_circle_click";
        }
    };
    /**
     * A "login_in" value re-checks the cookie with reload; "login_out" clears the cookie and
     * reloads everything; any other or missing value skips both, but updateSaveCardKey always
     * runs.
     */
    private IntentResultEventListener mLoginEventListener = new IntentResultEventListener() {

        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            String tLoginStatus = params.get("login");
            if ("login_in".equals(tLoginStatus)) {
                mMyCirclePresenter.ensureCookie(true);
            } else if ("login_out".equals(tLoginStatus)) {
                mMyCirclePresenter.setCookie(null);
                mMyCirclePresenter.sendAllRequest(true);
            }
            mMyCirclePresenter.updateSaveCardKey();
        }

        @Override
        public String getKeyIdentifier() {
            return "login";
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the login page re-checks the cookie, passing false where the initial
        // load passes true; the result code is not checked.
        if (requestCode == REQUEST_UPDATE_ITEM_LIKE_STATUS) {
            mMyCirclePresenter.ensureCookie(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //for IntentMessageEvent}
    public void onScrollHead() {
        BBSMiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.VIEW_RECOMMEND);
    }
    public void onScrollFoot() {
        // Ignored while a list request is pending; the footer is only shown when rows already
        // exist, so an empty list loads without it.
        if (mIsCircleListLoadFinished) {
            if (mCircleAdapter.getCount() > 0) {
                refreshListView.showRefreshFooter();
            }
            fetchCircleList();
        }
    }

    private void refresh() {
        mMyCirclePresenter.sendAllRequest(true);
    }

    private void fetchCircleList() {
        // Clearing the flag blocks further bottom-scroll fetches and makes onLoadFinished wait
        // until this page arrives.
        mIsCircleListLoadFinished = false;
        mMyCirclePresenter.sendCircleListRequest(false);
    }

    //For CircleListAdapter.Callback start
    @Override
    public void onLikeBtnClick(String tid, String pid, boolean isLike) {
        mMyCirclePresenter.onClickLikeBtn(tid, pid, isLike);
    }

    @Override
    public void onClickLikeStatusChanged(List<CircleRecommendInfo> tCircleRecommendList) {
        // The adapter's rows are replaced with the updated list after a like change.
        mCircleAdapter.setCircleRecommendInfos(tCircleRecommendList);
    }

    //For CircleListAdapter.Callback end

    @Override
    public void onNetworkConnected() {
        refresh();
    }

    //For MyCircleContract.MVPView{
    @Override
    public void requestMyCircleListSuccess(List<CircleRecommendInfo> tCircleRecommendList) {
        // The list half is done; onLoadFinished finishes the refresh only if the header is also
        // done.
        mIsCircleListLoadFinished = true;
        mCircleAdapter.setCircleRecommendInfos(tCircleRecommendList);
        onLoadFinished();
    }

    @Override
    public void updateBannerView(CircleBannerInfo info) {
        circleCommonHeaderView.updateBannerView(info);
    }

    @Override
    public void updateHeaderView(List<CommonHeaderInfo> tCommonHeaderInfos) {
        // The header counts as loaded even when the list is null or empty; the grid is only shown
        // and filled when there are entries.
        mIsCircleHeadLoadFinished = true;
        if (tCommonHeaderInfos != null && !tCommonHeaderInfos.isEmpty()) {
            circleCommonHeaderView.showGridView();
            circleCommonHeaderView.updateGridView(tCommonHeaderInfos);
        }
        onLoadFinished();
    }

    @Override
    public void showErrorView() {
        refreshListView.refreshComplete();
        // error, press need hide footer view
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void requestSuccess() {
        refreshListView.refreshComplete();
        // succeed, press need hide footer view
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void jumpToLoginPage() {
        // A detached fragment has no activity, so the login page is skipped rather than started.
        if(getActivity() != null){
            startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_UPDATE_ITEM_LIKE_STATUS);
        }
    }
    //For MyCircleContract.MVPView }

    @Override
    public View getViewCanScrollTop() {
        // Returns null until initViews has created the list.
        return refreshListView != null ? refreshListView.getRefreshableView() : null;
    }

    @Override
    public void clickHasSelectedItem() {
        super.clickHasSelectedItem();
        if (refreshListView != null) {
            // Selecting the tab again triggers an automatic pull refresh of the list.
            refreshListView.autoRefresh();
        }
    }

    @Override
    public void bbsDestroy() {
        // The presenter is torn down first, then the three intent listeners registered in
        // bbsActivityCreated are removed.
        mMyCirclePresenter.onDestroy();
        IntentMessageManager.getInstance().unRegisterEvent(mRefreshEventListener);
        IntentMessageManager.getInstance().unRegisterEvent(mManagerCircleEventListener);
        IntentMessageManager.getInstance().unRegisterEvent(mLoginEventListener);
        super.bbsDestroy();
    }

    @Override
    public ListView getAdParentListView() {
        // The list that hosts the AdView rows tracked in onScroll; null before the views exist.
        return refreshListView != null ? refreshListView.getListView() : null;
    }

    @Override
    public void updateWhenActivityResume() {
        // Returning to the activity re-records ad exposure.
        statisticsAdExposure();
    }
}
