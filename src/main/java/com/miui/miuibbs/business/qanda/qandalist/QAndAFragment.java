/*
 * Shows one pull-to-refresh list of questions for a single type key, which is taken from the
 * fragment's arguments and preserved across state saves. onCreateView builds the view, and
 * onActivityCreated then creates the QAndAListRequest and fires the first refresh. List handlers
 * that use mQAndAListRequest therefore depend on that later step having run. Responses come back
 * through the ResponseCallback methods, which end the header refresh or the footer load depending
 * on isRefresh and push the returned list into the adapter. Tapping a row opens either the in-app
 * answer detail or the row's URL.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;

import java.util.List;

public class QAndAFragment extends Fragment implements QAndAListRequest.ResponseCallback {

    private static final String ARG_Q_AND_A_TYPE = "q_and_a_type";

    private QAndAListAdapter mQAndAListAdapter;

    private RefreshListView refreshListView;

    private Context mContext;

    private QAndAListRequest mQAndAListRequest;

    private RelativeLayout rlEmptyLayout;

    /**
     * Type key such as "new" or "highreward"; it selects the request parameters and is also passed
     * to the adapter.
     */
    private String mQAndAType;

    public static QAndAFragment newInstance(String qAndAType) {
        QAndAFragment tFragment = new QAndAFragment();
        Bundle tBundle = new Bundle();
        tBundle.putString(ARG_Q_AND_A_TYPE, qAndAType);
        tFragment.setArguments(tBundle);
        return tFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments, so the type survives recreation; if neither
        // is present, the type stays null.
        if (savedInstanceState != null) {
            mQAndAType = savedInstanceState.getString(ARG_Q_AND_A_TYPE);
        } else {
            Bundle tArguments = getArguments();
            if (tArguments != null) {
                mQAndAType = tArguments.getString(ARG_Q_AND_A_TYPE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_Q_AND_A_TYPE, mQAndAType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is kept as the context; setViewCanScrollTop later casts it to
        // QAndAActivity.
        mContext = getActivity();
        View tRoot = inflater.inflate(R.layout.fragment_q_and_a, container, false);

        rlEmptyLayout = (RelativeLayout) tRoot.findViewById(R.id.list_empty);
        rlEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty layout retries with a full refresh.
                mQAndAListRequest.sendRequest(true);
            }
        });

        mQAndAListAdapter = new QAndAListAdapter(mContext, mQAndAType);

        refreshListView = (RefreshListView) tRoot.findViewById(R.id.refreshListView);
        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        refreshListView.disableWhenHorizontalMove();
        refreshListView.setDividerHeight(0);
        refreshListView.getRefreshableView().setAdapter(mQAndAListAdapter);
        refreshListView.setRefreshable(true);
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // A pull while offline shows a toast instead of sending a request.
                if (NetWorkStatusManager.getInstance().isNetworkConnected()) {
                    mQAndAListRequest.sendRequest(true);
                } else {
                    UiUtil.showToast(R.string.net_work_error);
                }
            }
        });

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose special type is "1" open the in-app detail with their thread and
                // post ids; every other row opens its url.
                if (parent.getAdapter().getItem(position) != null) {
                    QAndAInfoResult tInfo = (QAndAInfoResult) parent.getAdapter().getItem(position);
                    if (tInfo != null) {
                        if (QAndAInfoResult.JAMP_TO_Q_AND_A_DETAIL.equals(tInfo.specialType)) {
                            jumpToQAndADetail(tInfo.id, tInfo.pid);
                        } else {
                            ActionUtil.viewUrl(mContext, tInfo.url);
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
                // Reaching the bottom loads the next page only when the device is online and the
                // request reports more pages; the footer spinner is shown until a response hides
                // it.
                if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
                    UiUtil.showToast(R.string.net_work_error);
                } else if (mQAndAListRequest.hasNextPage()) {
                    mQAndAListRequest.sendRequest(false);
                    refreshListView.showRefreshFooter();
                }
            }
        });

        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list is moving and resumed once it settles,
                // and the scrollbar is visible only during a touch scroll or fling.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(mContext);
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.pauseGlideRequests(mContext);
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(mContext);
                        ((CustomListView) refreshListView.getRefreshableView()).setVerticalScrollBarEnabled(true);
                        break;
                }
            }

            @Override
            public void onScroll() {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Only the "new" tab claims scroll-to-top at creation, because it is the pager's first
        // page; the other tabs claim it when they are selected.
        if (FragmentTypeManager.FragmentType.NEW.equals(mQAndAType)) {
            setViewCanScrollTop();
        }
        return tRoot;
    }

    /**
     * Points the activity's action bar at this list as the view to scroll to the top; it is
     * skipped until the view has been created.
     */
    public void setViewCanScrollTop() {
        if (mContext != null && refreshListView != null) {
            ((QAndAActivity) mContext).customActionBar.setViewCanScrollTop(refreshListView.getRefreshableView());
        }
    }

    /**
     * Opens the detail screen with an explicit intent using the "show_detail" action, passing
     * "answer" as false alongside the thread and post ids.
     */
    private void jumpToQAndADetail(String tid, String pid) {
        Intent tIntent = new Intent(mContext, QAndADetailActivity.class);
        tIntent.setAction("show_detail");
        tIntent.putExtra("tid", tid);
        tIntent.putExtra("pid", pid);
        tIntent.putExtra("answer", false);
        startActivity(tIntent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreateView, so the list's retry, refresh and load-more
        // handlers work only after this point.
        mQAndAListRequest = new QAndAListRequest(mContext);
        mQAndAListRequest.setRequestParams(mQAndAType);
        mQAndAListRequest.setResponseCallback(this);
        // When offline at start, the empty layout is shown and a tap on it retries; otherwise the
        // first page is fetched as a refresh.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            rlEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mQAndAListRequest.sendRequest(true);
        }
    }

    @Override
    public void onResponseSuccess(List<QAndAInfoResult> resultList, boolean isRefresh) {
        // The empty layout is hidden on any success, and isRefresh decides which indicator to stop
        // before the adapter gets the new list.
        rlEmptyLayout.setVisibility(View.GONE);
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
        mQAndAListAdapter.setDataList(resultList);
        mQAndAListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResponseFail(String desc, boolean isRefresh) {
        // Failure only stops the active indicator; the current rows and the empty-layout state
        // stay as they are.
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
    }

    @Override
    public void onNetWorkNotAvailable() {
        // Shown when the request finds no network, giving the user a tap target to retry.
        rlEmptyLayout.setVisibility(View.VISIBLE);
    }
}
