/*
 * Shows a refreshable list of question-and-answer entries under a horizontal column header, with
 * AskEverybodyPresenter driving the requests. The entry type comes from the arguments or the saved
 * state, falls back to "recommend", and is passed both to the adapter and to every list request.
 * The initial load, pull-to-refresh, a tap on the empty layout and a network reconnect each fire a
 * list request in refresh mode plus a tab request; reaching the list's foot fires a list request
 * in load-more mode. Results and errors come back through the view callbacks, which close the
 * refresh header or the footer and hand the data to the adapter. The presenter is only created in
 * bbsActivityCreated, so every listener that calls it depends on that having run first.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.askeverybody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.maintab.HorizontalColumnView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.RecommendFragment;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;

import java.util.List;

public class AskEverybodyFragment extends BBSBaseFragment implements AskEverybodyContract.MVPView {
    /**
     * Fallback entry type, used whenever no non-empty type is delivered or restored.
     */
    private static final String RECOMMEND = "recommend";
    public static final String TAG = AskEverybodyFragment.class.getSimpleName();
    /**
     * the entry type of this fragment
     */
    private String mQAndAType;

    /**
     * Created in bbsActivityCreated and released in bbsDestroy; every list and tab request goes
     * through it.
     */
    private AskEverybodyPresenter mAskEverybodyPresenter;

    private BbsActivity mBBSActivity;
    private RefreshListView refreshListView;
    private HorizontalColumnView horizontalColumnView;

    private AskEverybodyListAdapter mQAndAListAdapter;

    /**
     * create a new Instance
     *
     * @param homePageType the q and a type of this page
     */
    public static AskEverybodyFragment newInstance(String homePageType) {
        // Stores the type under the q_and_a_type key, the same key read by parseDeliverData and
        // ParseRecoverData and written by onSaveInstanceState, so the type survives recreation.
        AskEverybodyFragment tFragment = new AskEverybodyFragment();
        Bundle tBundle = new Bundle();
        tBundle.putString("q_and_a_type", homePageType);
        tFragment.setArguments(tBundle);
        return tFragment;
    }

    @Override
    protected void ParseRecoverData(@Nullable Bundle savedInstanceState) {
        // Reads back the type that onSaveInstanceState wrote; a missing or empty value falls back
        // to recommend.
        mQAndAType = savedInstanceState.getString("q_and_a_type");
        if (StringUtils.isEmpty(mQAndAType)) {
            mQAndAType = RECOMMEND;
        }
    }

    @Override
    protected void parseDeliverData(Bundle arguments) {
        // With no arguments, or with an empty type, the page defaults to the recommend feed.
        if (arguments == null) {
            mQAndAType = RECOMMEND;
        } else {
            mQAndAType = arguments.getString("q_and_a_type");
            if (StringUtils.isEmpty(mQAndAType)) {
                mQAndAType = RECOMMEND;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("q_and_a_type", mQAndAType);
    }

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host is cast to BbsActivity; the adapter, link opening and Glide pause/resume all
        // use this activity.
        mBBSActivity = (BbsActivity) getActivity();
        View tRoot = inflater.inflate(R.layout.main_tab_fragment_ask_everybody, container, false);
        // The adapter takes whatever mQAndAType holds at this point and passes it to each row it
        // binds.
        mQAndAListAdapter = new AskEverybodyListAdapter(mBBSActivity, mQAndAType);

        refreshListView = (RefreshListView) tRoot.findViewById(R.id.refreshListView);
        horizontalColumnView = new HorizontalColumnView(getActivity());

        refreshListView.disableWhenHorizontalMove();
        // The column view goes in as a list header, so it scrolls together with the question rows.
        refreshListView.getRefreshableView().addHeaderView(horizontalColumnView);
        refreshListView.setDividerHeight(0);
        refreshListView.getRefreshableView().setAdapter(mQAndAListAdapter);

        refreshListView.setRefreshable(true);
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // Pull-to-refresh reloads the list in refresh mode and reloads the header tabs in
                // the same pass.
                mAskEverybodyPresenter.sendAskEverybodyRequest(mQAndAType, true);
                mAskEverybodyPresenter.sendAnswerTabRequest();
            }
        });

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the adapter handed to the listener, which accounts
                // for the header row; positions that have no item return null and are ignored.
                if (parent.getAdapter().getItem(position) != null) {
                    QAndAInfoResult tInfo = (QAndAInfoResult) parent.getAdapter().getItem(position);
                    if (tInfo != null) {
                        // A specialType of "1" opens the native detail screen with the item's id
                        // and pid; any other value opens the item's url instead.
                        if ("1".equals(tInfo.specialType)) {
                            jumpToQAndADetail(tInfo.id, tInfo.pid);
                        } else {
                            ActionUtil.viewUrl(mBBSActivity, tInfo.url);
                        }
                    }
                }
            }
        });

        refreshListView.setOnScrollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                // When offline, load-more only shows a toast and never shows the footer, so no
                // footer is left spinning.
                if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
                    UiUtil.showToast(R.string.net_work_error);
                } else {
                    // isRefresh false makes the response callbacks hide the footer rather than end
                    // the pull-to-refresh.
                    mAskEverybodyPresenter.sendAskEverybodyRequest(mQAndAType, false);
                    refreshListView.showRefreshFooter();
                }
            }
        });

        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScroll() {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the user drags or flings and resumes once
                // scrolling stops; the vertical scrollbar is shown only while the list is moving.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(mBBSActivity);
                        ((CustomListView) refreshListView.getRefreshableView())
                                .setVerticalScrollBarEnabled(false);
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.pauseGlideRequests(mBBSActivity);
                        ((CustomListView) refreshListView.getRefreshableView())
                                .setVerticalScrollBarEnabled(true);
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(mBBSActivity);
                        ((CustomListView) refreshListView.getRefreshableView())
                                .setVerticalScrollBarEnabled(true);
                        break;
                }
            }
        });

        return tRoot;
    }

    @Override
    public void initCustomActionBar() {
        // The left icon opens the private-message section of MySpaceActivity and the right icon
        // opens search.
        customActionBar.setTitle(R.string.main_tab_answer);
        customActionBar.setLeftIcon(R.drawable.action_bar_icon_post);
        customActionBar.setLeftIconContentDescription(getResources().getString(R.string.accessibility_button_message));
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(getActivity(), MySpaceActivity.class);
                tIntent.setData(MySpaceActivity.sPrivateMessageUri);
                startActivity(tIntent);
            }
        });
        customActionBar.setRightIcon(R.drawable.action_bar_icon_search, getResources().getString(R.string.accessibility_button_search));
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
    protected void onClickEmptyLayout() {
        // A tap on the empty layout retries the same pair of requests as the initial load.
        mAskEverybodyPresenter.sendAskEverybodyRequest(mQAndAType, true);
        mAskEverybodyPresenter.sendAnswerTabRequest();
    }

    private void jumpToQAndADetail(String tid, String pid) {
        // Builds an explicit intent to QAndADetailActivity with the show_detail action, the thread
        // and post ids, and answer set to false.
        Intent tIntent = new Intent(mBBSActivity, QAndADetailActivity.class);
        tIntent.setAction("show_detail");
        tIntent.putExtra("tid", tid);
        tIntent.putExtra("pid", pid);
        tIntent.putExtra("answer", false);
        startActivity(tIntent);
    }

    @Override
    public void bbsActivityCreated(@Nullable Bundle savedInstanceState) {
        super.bbsActivityCreated(savedInstanceState);

        // The presenter is created only after the view exists, so the first requests can deliver
        // their results into refreshListView.
        mAskEverybodyPresenter = new AskEverybodyPresenter(this);
        mAskEverybodyPresenter.sendAskEverybodyRequest(mQAndAType, true);
        mAskEverybodyPresenter.sendAnswerTabRequest();
        // The yellow bar covers the network and fake-status notifications; bbsResume refreshes it
        // each time the page comes back.
        initYellowBarTypes(new NotificationType[]{NotificationType.NETWORK, NotificationType.FAKE_STATUS});
    }

    @Override
    public void bbsResume() {
        super.bbsResume();

        updateYellowBar();
        // The page start recorded here pairs with the page end recorded in bbsPause, both under
        // TAG.
        BBSMiStatInterface.recordPageStart(mBBSActivity, TAG);
    }

    @Override
    protected void bbsPause() {
        super.bbsPause();
        BBSMiStatInterface.recordPageEnd();
    }

    public void onResponseSuccess(List<QAndAInfoResult> resultList, boolean isRefresh) {
        // Ends whichever indicator the request started (the refresh header when isRefresh is true,
        // otherwise the load-more footer), then replaces the adapter's whole list with resultList.
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
        mQAndAListAdapter.setDataList(resultList);
        mQAndAListAdapter.notifyDataSetChanged();
    }

    public void onResponseFail(String desc, boolean isRefresh) {
        // Only closes the indicator that was started; the list already on screen stays unchanged.
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
    }

    @Override
    public void dataParseError(String pathKey, String msg) {
        super.dataParseError(pathKey, msg);
        // The callback does not say which kind of request failed, so both the refresh header and
        // the footer are closed.
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void networkError(String pathKey, String msg) {
        super.networkError(pathKey, msg);
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void setQAndAInfoList(List<QAndAInfoResult> qAndAInfoList) {
        // This callback does not say whether it answers a refresh or a load-more, so both
        // indicators are closed before the new list is swapped in.
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
        mQAndAListAdapter.setDataList(qAndAInfoList);
        mQAndAListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAnswerTab(IndexTab indexTab) {
        // Hands the tab data to the header view together with this fragment's TAG.
        horizontalColumnView.setDataList(indexTab,TAG);
    }

    @Override
    public View getViewCanScrollTop() {
        // Returns the inner list so the host can scroll it to the top; returns null before
        // createView has built it.
        return refreshListView != null ? refreshListView.getRefreshableView() : null;
    }

    @Override
    public void onNetworkConnected() {
        // After the network reconnects, the list and the tabs reload in refresh mode.
        mAskEverybodyPresenter.sendAskEverybodyRequest(mQAndAType, true);
        mAskEverybodyPresenter.sendAnswerTabRequest();
    }

    @Override
    protected void bbsDestroy() {
        super.bbsDestroy();
        // Releases the presenter once the base teardown has run.
        mAskEverybodyPresenter.onDestroy();
    }

    @Override
    public void clickHasSelectedItem() {
        super.clickHasSelectedItem();
        // Tapping the tab that is already selected starts an automatic pull-to-refresh; the null
        // check covers a tap that comes before the view exists.
        if (refreshListView != null) {
            refreshListView.autoRefresh();
        }
    }
}
