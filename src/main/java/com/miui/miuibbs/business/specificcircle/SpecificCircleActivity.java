/*
 * Shows one forum circle's thread list with a header, category, sort and marrow filters, and
 * paging, all driven through a presenter that shares one request-parameter map with this activity.
 * The screen opens either from a URI, which sets fid and type, or from extras holding a circle id
 * and name; initPresenter builds mParams from these and hands them to the presenter, which answers
 * through updateView or requestError. Pull-to-refresh, the filter choices and the empty-layout
 * click all reload page 1 through refreshSpecificCircle, while reaching the list end asks for the
 * next page. Scroll callbacks record row heights to estimate scroll distance, which toggles the
 * floating refresh button and the pinned filter bar. Posting and following need a login first and
 * then continue through account callbacks.
 */
package com.miui.miuibbs.business.specificcircle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.activity.BBSBaseActivity;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.business.circle.circlelist.Circle;
import com.miui.miuibbs.business.circle.circlelist.CircleListAdapter;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleSelectCategoryView;
import com.miui.miuibbs.business.circle.circlelist.SpecificCircleHeaderView;
import com.miui.miuibbs.business.circle.circlelist.SpecificCircleInfo;
import com.miui.miuibbs.business.circle.circlelist.ThreadType;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.DialogInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.Constants;
import com.miui.miuibbs.widget.BaseCustomDialog;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecificCircleActivity extends BBSBaseActivity implements
        OnScrollEdgeListener, SpecificCircleContract.MVPView, SpecificViewController,
        CircleListAdapter.Callback, CircleSelectCategoryView.Callback {
    /**
     * Returned by getTag and used as the page name for the page-start statistics on resume.
     */
    public static final String TAG = SpecificCircleActivity.class.getSimpleName();
    /**
     * Request code for opening account settings during the follow flow when the login finds no
     * forum account; onActivityResult only passes it to super.
     */
    public static final int REQUEST_LOGIN_CODE = 1000;
    /**
     * Request code for the login page opened from a like click; onActivityResult answers it by
     * ensuring the cookie again with the current mParams.
     */
    public static final int REQUEST_UPDATE_ITEM_LIKE_STATUS = 1;
    /**
     * Id of the "all topics" entry, which updateSelectCategory always puts first in the category
     * list.
     */
    private static final String ALL_TOPIC = "0";
    private RefreshListView refreshListView;

    private CircleListAdapter mCircleAdapter;
    /**
     * Raw SparseArray keyed by adapter position, holding one HeightContainer per row seen at the
     * top of the list, so every read needs a cast.
     */
    private SparseArray mHeightContainer;
    /**
     * Parameters shared by every list request, with keys circleId or fid/type, plus page,
     * fineThread and sort. Keys are only added or overwritten and never removed, so an earlier
     * filter value stays in the map.
     */
    private HashMap<String, String> mParams;
    private BaseCustomDialog mSelectSortDialog;  // 排序
    /**
     * Starts with one empty DialogInfo and is filled from the first response by
     * updateSortTypeCategory.
     */
    private List<DialogInfo> mSelectSortList;
    private BaseCustomDialog mSelectCategoryDialog;   // 分类
    /**
     * Starts with one empty DialogInfo and is rebuilt by updateSelectCategory from the response's
     * thread types.
     */
    private List<DialogInfo> mSelectCategoryList;
    /**
     * Maps the sort keys "dateline" and "lastpost" to their localized labels; any other key has no
     * entry, so it gets a null label.
     */
    private Map<String, String> mSelectSortTypeMapping;
    private SpecificCirclePresenter mSpecificCirclePresenter;
    /**
     * True until the first successful updateView. It gates the one-time disabling of empty filters
     * and the use of the server's default sort.
     */
    private boolean mFirstRequestData = true;

    private SpecificCircleHeaderView specificCircleHeaderView;
    private String mFid;
    private String mCircleID;
    private String mCircleName;
    /**
     * Type filter, set from the URI, saved state or the category dialog; the value "0" selects all
     * topics.
     */
    private String mTypeid;
    /**
     * Sort key, set from the server default on the first response or from the sort dialog; it is
     * sent only when non-empty.
     */
    private String mSortType;
    /**
     * Marrow toggle stored as a string, so it is sent as fineThread; while it is null the
     * parameter is not sent at all.
     */
    private String mMarrow;
    /**
     * Current 1-based page. It is reset to 1 on every refresh, raised on each list-end fetch, and
     * lowered again by requestError.
     */
    private long mPage;
    /**
     * Used when posting needs a login; once the account response succeeds it calls the compose
     * entry again, which now finds the user logged in.
     */
    private ConfirmAccountTask.SimpleMyInfoCallback mSimpleMyInfoCallback =
            new ConfirmAccountTask.SimpleMyInfoCallback(this) {
        @Override
        public void onResponseSuccess() {
            startComposeTopicActivityForResult();
        }
    };

    /**
     * Circle from the first page's response; until it is set, the compose button records its click
     * but opens nothing.
     */
    private Circle mCircle;
    private FloatingActionButton floatingRefreshButton;
    private FloatingActionButton floatingActionButton;
    /**
     * Two copies of the filter bar: vgTopView scrolls with the list header and vgFloatView is
     * pinned over the list. The setters below always update both so they stay in sync.
     */
    private CircleSelectCategoryView vgTopView;
    private CircleSelectCategoryView vgFloatView;

    /**
     * Registered under the key "follow_circle" in initListener and unregistered in bbsDestroy;
     * each message's params are passed on to the follow request.
     */
    private IntentResultEventListener mFollowCircleEvent = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            sendFollowingCircleRequest(params);
        }

        @Override
        public String getKeyIdentifier() {
            return "follow_circle";
        }
    };
    /**
     * Last firstVisibleItem reported by onScroll, read by getScrollYDistance.
     */
    private int mCurrentFirstVisibleItem;
    /**
     * CIRCLE_VIEW sends circleId; URL_VIEW sends the fid and type parsed from the URI.
     */
    private ViewMode mViewMode;


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circleview, container, false);
        // The header is inflated without a parent so that initView can add it to the list as a
        // header view.
        specificCircleHeaderView = (SpecificCircleHeaderView) getLayoutInflater().inflate(R.layout.activity_specific_circle_view_head, null);
        refreshListView = (RefreshListView) UiUtil.findViewById(rootView, R.id.circle_list);
        floatingRefreshButton = (FloatingActionButton) UiUtil.findViewById(rootView, R.id.floatingRefreshButton);
        floatingRefreshButton.setContentDescription(getString(R.string.refresh));
        floatingActionButton = (FloatingActionButton) UiUtil.findViewById(rootView, R.id.floatingActionButton);
        floatingActionButton.setContentDescription(getString(R.string.accessibility_button_post));
        vgFloatView = (CircleSelectCategoryView) UiUtil.findViewById(rootView, R.id.vgFloatView);
        // vgTopView is looked up inside the header, while vgFloatView belongs to the root layout.
        vgTopView = (CircleSelectCategoryView) UiUtil.findViewById(specificCircleHeaderView, R.id.vgTopView);
        return rootView;
    }

    @Override
    protected void ParseRecoverData(@Nullable Bundle savedInstanceState) {
        // Reads back the same keys onSaveInstanceState writes. The sort type, marrow flag and page
        // are not among them.
        mViewMode = (ViewMode) savedInstanceState.getSerializable("view_mode");
        mFid = savedInstanceState.getString("fid");
        mTypeid = savedInstanceState.getString("type");
        mCircleID = savedInstanceState.getString("id");
        mCircleName = savedInstanceState.getString("name");
        mParams = (HashMap<String, String>) savedInstanceState.getSerializable("params");
    }

    @Override
    protected void parseIntentData(Intent intent) {
        // A URI launch always means URL_VIEW, but fid and type are parsed only when the URI's
        // authority matches the forum host; otherwise both stay null and only page is sent.
        if (intent.getData() != null) {
            mViewMode = ViewMode.URL_VIEW;
            Uri uri = intent.getData();
            if ("www.forum.example".equals(uri.getAuthority())) {
                mTypeid = UriUtil.parseTypeidFromUri(uri);
                mFid = UriUtil.parseFidFromUri(uri);
            }
        } else {
            mViewMode = ViewMode.CIRCLE_VIEW;
            mCircleID = intent.getStringExtra("id");
            mCircleName = intent.getStringExtra("name");
        }
        // initView attaches this adapter to the list, so it must exist before initView runs; rows
        // are shown without the circle type label.
        mCircleAdapter = new CircleListAdapter(this, this);
        mCircleAdapter.hideCircleType();
    }

    @Override
    protected void bbsCreate(Bundle savedInstanceState) {
        super.bbsCreate(savedInstanceState);
        // initPresenter runs last, because presenter callbacks such as updateView use the list,
        // listeners, dialogs and filter bars that the earlier steps set up.
        initView();
        initListener();
        initDialog();
        initPresenter();
        initYellowBarTypes(new NotificationType[]{NotificationType.FAKE_STATUS, NotificationType.NETWORK});
    }

    @Override
    protected void bbsResume() {
        super.bbsResume();
        // Ad exposure statistics are sent on every resume, not only the first.
        statisticsAdExposure();
        BBSMiStatInterface.recordPageStart(this, TAG);
    }

    @Override
    protected void bbsPause() {
        super.bbsPause();
        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    public ListView getAdParentListView() {
        // Null-guarded so that callers reaching this before createView get null instead of a
        // crash.
        return refreshListView != null ? refreshListView.getListView() : null;
    }

    /**
     * Reloads from page 1 with the current filters. The true flag marks a refresh, and
     * needProgress shows progress only for refreshes of the circle-display path.
     */
    private void refreshSpecificCircle() {
        mPage = 1;
        // Only non-empty filters are written. For example, after the marrow toggle is turned on,
        // fineThread becomes "1"; after sort "lastpost" is picked, sort becomes "lastpost".
        if (StringUtils.notEmpty(mTypeid))
            mParams.put("type", mTypeid);
        if (StringUtils.notEmpty(mMarrow))
            mParams.put("fineThread", mMarrow);

        if (StringUtils.notEmpty(mSortType))
            mParams.put("sort", mSortType);
        mParams.put("page", String.valueOf(mPage));
        mSpecificCirclePresenter.sendCircleDetailListRequest(mParams, true);
    }

    @Override
    protected void onClickEmptyLayout() {
        refreshSpecificCircle();
    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setLeftIcon(R.drawable.left_array_normal);
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        customActionBar.setBottomLineVisible(true);
        // In URL view the intent carries no name, so this title is null until updateView sets it
        // from the circle.
        customActionBar.setTitle(mCircleName);
        customActionBar.setLeftIconContentDescription(getString(R.string.accessibility_action_bar_back));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked: any return from that login page ensures the cookie again
        // with the current params.
        if (requestCode == REQUEST_UPDATE_ITEM_LIKE_STATUS) {
            mSpecificCirclePresenter.ensureCookie(mParams);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        // The header is added before setAdapter, which ListView requires on older platform
        // versions. It also shifts item positions by one, which the item click handler relies on.
        refreshListView.getRefreshableView().addHeaderView(specificCircleHeaderView);
        refreshListView.getRefreshableView().setAdapter(mCircleAdapter);
        refreshListView.setRefreshable(true);
        refreshListView.disableWhenHorizontalMove();
        refreshListView.setDividerHeight(0);
    }

    private void sendFollowingCircleRequest(final HashMap<String, String> params) {
        // Follows right away when logged in. Otherwise it logs in, hands the account cookies to
        // the presenter, sends the follow once the account response succeeds, and opens account
        // settings if the login finds no forum account.
        if (BbsAccountManager.getInstance().isLogin()) {
            mSpecificCirclePresenter.sendFollowingCircleRequest(params);
        } else {
            BbsAccountManager.getInstance().loginAccount(
                    this,
                    new ConfirmAccountTask.SimpleMyInfoCallback(this) {
                        @Override
                        public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                            mSpecificCirclePresenter.setCookie(xiaoMiAccountCookies);
                        }

                        @Override
                        public void onResponseSuccess() {
                            mSpecificCirclePresenter.sendFollowingCircleRequest(params);
                        }

                        @Override
                        public void onNoAccountForForum() {
                            if (!isFinishing()) {
                                // The isFinishing check keeps a closing activity from launching
                                // the settings screen.
                                startActivityForResult(new Intent(SpecificCircleActivity.this, AccountSettingActivity.class), REQUEST_LOGIN_CODE);
                            }
                        }

                        @Override
                        public void onLoginFailed(String desc) {
                            super.onLoginFailed(desc);
                        }
                    });
        }
    }

    private void scrollTopAndRefresh() {
        // Jumps to the first row before autoRefresh so the refresh indicator is in view.
        refreshListView.getRefreshableView().setSelection(0);
        refreshListView.autoRefresh();
    }

    /**
     * Saves the first visible child's height and top offset under its adapter position, reusing
     * the entry that already exists for that position.
     */
    private void maintainHeightContainer(AbsListView view, int firstVisibleItem) {
        mCurrentFirstVisibleItem = firstVisibleItem;
        View firstView = view.getChildAt(0);
        if (firstView != null) {
            HeightContainer heightContainer = (HeightContainer) mHeightContainer.get(firstVisibleItem);
            if (heightContainer == null) {
                heightContainer = new HeightContainer();
            }
            heightContainer.height = firstView.getHeight();
            heightContainer.top = firstView.getTop();
            mHeightContainer.append(firstVisibleItem, heightContainer);
        }
    }

    /**
     * Estimates the scroll offset as the sum of recorded heights of the rows above the first
     * visible one, minus that row's top. For example, with heights 300 and 120 for rows 0 and 1
     * and row 2 at top -40, the result is 420 + 40 = 460. Rows never recorded count as 0, so the
     * estimate can come out low.
     */
    private int getScrollYDistance() {
        int height = 0;
        for (int i = 0; i < mCurrentFirstVisibleItem; i++) {
            HeightContainer heightContainer = (HeightContainer) mHeightContainer.get(i);
            if (heightContainer != null) {
                height += heightContainer.height;
            }
        }
        HeightContainer heightContainer = (HeightContainer) mHeightContainer.get(mCurrentFirstVisibleItem);
        // A position with no record counts as top 0.
        if (heightContainer == null) {
            heightContainer = new HeightContainer();
        }
        return height - heightContainer.top;
    }

    private void initListener() {
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refreshSpecificCircle();
            }
        });

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for the header position through the header-wrapping
                // adapter, so taps on the header are ignored.
                if (parent.getAdapter().getItem(position) != null) {
                    // Only positions 0 to 9 are logged, giving suffixes "_00" to "_09"; the
                    // position still includes the header's slot.
                    if (position < 10) {
                        BBSMiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_FORUM,
                                Analytics.Key.CLICK + "_0" + position);
                    }
                    // The wrapping adapter already maps the position past the header, so no offset
                    // is needed here.
                    CircleRecommendInfo info = (CircleRecommendInfo) parent.getAdapter().getItem(position);
                    ActionUtil.viewUrl(SpecificCircleActivity.this, info.url);
                }
            }
        });


        refreshListView.setOnScrollEdgeListener(this);

        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle resumes Glide loading and hides the scrollbar; touch-scroll and fling pause
                // loading and show the scrollbar.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(SpecificCircleActivity.this);
                        ((CustomListView) refreshListView.getRefreshableView())
                                .setVerticalScrollBarEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ((CustomListView) refreshListView.getRefreshableView())
                                .setVerticalScrollBarEnabled(true);
                        GlideUtil.pauseGlideRequests(SpecificCircleActivity.this);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(SpecificCircleActivity.this);
                        ((CustomListView) refreshListView.getRefreshableView())
                                .setVerticalScrollBarEnabled(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Each visible ad child is told to track itself against the list on every scroll.
                for (int i = 0; i < visibleItemCount; i++) {
                    View child = view.getChildAt(i);
                    if (child instanceof AdView) {
                        ((AdView) child).track(view);
                    }
                }
                maintainHeightContainer(view, firstVisibleItem);
                int scrollDistance = getScrollYDistance();
                if (scrollDistance > Constants.SCROLL_THRESHOLD) {
                    // The fade-in plays only when the button turns visible, not on every scroll
                    // event above the threshold.
                    if (floatingRefreshButton.getVisibility() != View.VISIBLE) {
                        floatingRefreshButton.setVisibility(View.VISIBLE);
                        floatingRefreshButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fab_in));
                    }
                } else {
                    floatingRefreshButton.setVisibility(View.GONE);
                }
                // The pinned bar shows once the estimated scroll distance passes the header bar's
                // top, and hides again while the header copy is in view.
                vgFloatView.setVisibility(scrollDistance <=
                        vgTopView.getTop() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onScroll() {
            }
        });

        floatingRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTopAndRefresh();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startComposeTopicActivityForResult();
            }
        });
        // Paired with unRegisterEvent in bbsDestroy.
        IntentMessageManager.getInstance().registerEvent(mFollowCircleEvent);
        vgFloatView.setCallback(this);
        vgTopView.setCallback(this);
    }

    private void initPresenter() {
        // Starts a fresh parameter map, page 1 and an empty height cache for this activity
        // instance.
        mParams = new HashMap<String, String>();
        mPage = 1;
        mHeightContainer = new SparseArray();
        mCurrentFirstVisibleItem = 0;
        mSpecificCirclePresenter = new SpecificCirclePresenter(this);

        // In CIRCLE_VIEW, circleId is put even when the extra is missing; in URL view, fid and
        // type are put only when non-empty.
        if (mViewMode == ViewMode.CIRCLE_VIEW) {
            mParams.put("circleId", mCircleID);
        } else {
            if (StringUtils.notEmpty(mFid)) {
                mParams.put("fid", mFid);
            }
            if (StringUtils.notEmpty(mTypeid)) {
                mParams.put("type", mTypeid);
            }
        }
        mParams.put("page", String.valueOf(mPage));
        // Hands the initial parameters to the presenter's ensureCookie.
        mSpecificCirclePresenter.ensureCookie(mParams);
    }

    private void initDialog() {
        mSelectSortTypeMapping = new HashMap<String, String>();
        mSelectCategoryList = new ArrayList<>();
        // A placeholder entry so the dialog has data before the first response replaces it.
        mSelectCategoryList.add(new DialogInfo());
        mSelectCategoryDialog = new BaseCustomDialog.Builder(this)
                .setInfoInLeft()
                .setOnItemClickListener(new BaseCustomDialog.OnItemClickListener() {
                    @Override
                    public void OnItemClick(int position) {
                        // Positions outside the current list are ignored.
                        if (position < 0 || position >= mSelectCategoryList .size())
                            return;
                        String selectedTypeId = mSelectCategoryList.get(position).getId();
                        String selectedInfo = mSelectCategoryList.get(position).getInfo();
                        // Picking the type already in force just closes the dialog, with no
                        // request.
                        if (mTypeid != null && mTypeid.equals(selectedTypeId)) {
                            mSelectCategoryDialog.cancel();
                        } else {
                            mTypeid = selectedTypeId;
                            // The chosen position and label go to both filter bars before page 1
                            // is reloaded with the new type.
                            setSelectCategoryText(position, selectedInfo);
                            refreshSpecificCircle();
                            mSelectCategoryDialog.cancel();
                        }
                    }
                })
                .setTitleText(R.string.select_category)
                .setDataList(mSelectCategoryList)
                .setCanceledOnTouchOutside(true)
                .create();

        mSelectSortList = new ArrayList<>();
        mSelectSortList.add(new DialogInfo());
        mSelectSortDialog = new BaseCustomDialog.Builder(this)
                .setInfoInLeft()
                .setOnItemClickListener(new BaseCustomDialog.OnItemClickListener() {
                    @Override
                    public void OnItemClick(int position) {
                        if (position < 0 || position >= mSelectSortList.size())
                            return;
                        String selectedSortType = mSelectSortList.get(position).getId();
                        // As with categories, picking the current sort only closes the dialog.
                        if (mSortType != null && mSortType.equals(selectedSortType)) {
                            mSelectSortDialog.dismiss();
                        } else {
                            mSortType = selectedSortType;
                            // The adapter learns the new sort type before the reload.
                            mCircleAdapter.setSortType(mSortType);
                            setSelectSortTypeText(mSelectSortList.get(position).getInfo());
                            refreshSpecificCircle();
                            mSelectSortDialog.dismiss();
                        }
                    }
                })
                .setDataList(mSelectSortList)
                .setCanceledOnTouchOutside(true)
                .create();
    }
    private void setSelectCategoryText(int position, String category) {
        vgFloatView.setSelectCategoryText(position, category);
        vgTopView.setSelectCategoryText(position, category);
    }

    private void disableMarrowView() {
        vgFloatView.disableMarrowView();
        vgTopView.disableMarrowView();
    }

    private void disableSelectCategoryView() {
        vgFloatView.disableSelectCategory();
        vgTopView.disableSelectCategory();
    }

    private void setSelectSortTypeText(String sortType) {
        vgFloatView.setSelectSortTypeText(sortType);
        vgTopView.setSelectSortTypeText(sortType);
    }

    /**
     * When logged in but mCircle is still null, nothing opens. When logged out, this logs in and
     * mSimpleMyInfoCallback calls back here on success. The click event is recorded on every call,
     * including that callback's second one.
     */
    private void startComposeTopicActivityForResult() {
        if (BbsAccountManager.getInstance().isLogin()) {
            if(mCircle != null) {
                ComposeTopicActivity.startTargetActivity(this,
                        String.valueOf(mCircle.fid), String.valueOf(mCircle.typeid));
            }
        } else {
            BbsAccountManager.getInstance().loginAccount(this, mSimpleMyInfoCallback);
        }
        BBSMiStatInterface.recordCountEvent("post_circlepages", "click");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match ParseRecoverData; mParams is saved with its last page and filter values.
        outState.putSerializable("view_mode", mViewMode);
        outState.putString("fid", mFid);
        outState.putString("type", mTypeid);
        outState.putString("id", mCircleID);
        outState.putString("name", mCircleName);
        outState.putSerializable("params", mParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScrollHead() {
        // Reaching the list head records a search-category view-recommend event.
        BBSMiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.VIEW_RECOMMEND);
    }

    @Override
    public void onScrollFoot() {
        // The page number is advanced before the request, so each time the list end is reached the
        // next page is asked for; requestError steps it back.
        mParams.put("page", String.valueOf(++mPage));
        mSpecificCirclePresenter.sendCircleDetailListRequest(mParams, false);
    }

    private void updateSelectCategory(List<ThreadType> threadTypes) {
        // On the first response, an empty type list disables both category selectors and leaves
        // just the "all topics" entry. On later responses an empty list keeps the previous
        // entries. Otherwise the list is rebuilt as "all topics" followed by one entry per type.
        if (mFirstRequestData) {
            if(threadTypes == null || threadTypes.isEmpty()) {
                disableSelectCategoryView();
            }
        } else if(threadTypes == null ||threadTypes.isEmpty()) {
            return;
        }
        mSelectCategoryList.clear();
        mSelectCategoryList.add(new DialogInfo(ALL_TOPIC, getString(R.string.circle_all_topic)));
        for (ThreadType threadType : threadTypes) {
            mSelectCategoryList.add(new DialogInfo(threadType.typeid, threadType.name));
        }
        mSelectCategoryDialog.updateDataList(mSelectCategoryList);
    }

    private void updateSortTypeCategory(int sort, List<String> sortTypes) {
        // Rebuilds the sort entries from the response's keys. Only on the first response is sort
        // used as an index into sortTypes for the default: for example, ["dateline","lastpost"]
        // with sort 1 selects "lastpost" with the reply-time label. Later responses keep the
        // user's choice. sort must be a valid index here.
        if (sortTypes != null && !sortTypes.isEmpty()) {
            mSelectSortList.clear();
            for (String sortType : sortTypes) {
                if ("dateline".equals(sortType)) {
                    mSelectSortTypeMapping.put(sortType, getString(R.string.sort_by_send_time));
                } else if ("lastpost".equals(sortType)) {
                    mSelectSortTypeMapping.put(sortType, getString(R.string.sort_by_reply_time));
                }
            }
            for (String sortType : sortTypes) {
                String sortName = mSelectSortTypeMapping.get(sortType);
                mSelectSortList.add(new DialogInfo(sortType, sortName));
            }
            mSelectSortDialog.updateDataList(mSelectSortList);
            if (mFirstRequestData) {
                mSelectSortDialog.setSelectedPosition(sort);
                mSortType = sortTypes.get(sort);
                mCircleAdapter.setSortType(mSortType);
                setSelectSortTypeText(mSelectSortTypeMapping.get(sortTypes.get(sort)));
            }
        }
    }

    private void updateMarrow(int fineThread) {
        // A fineThread of 0 on the first response disables both marrow toggles; later values are
        // ignored.
        if (mFirstRequestData && fineThread == 0) {
            disableMarrowView();
        }
    }
    @Override
    public void updateView(SpecificCircleInfo info) {
        // Header, title, circle and filters are refreshed only for page 1; the list data is passed
        // to the adapter for every page.
        if (mPage == 1) {
            mCircle = info.circle;
            specificCircleHeaderView.updateHeaderView(info);
            customActionBar.setTitle(info.circle.getName());
            updateSelectCategory(info.threadtypes);
            updateMarrow(info.fineThread);
            updateSortTypeCategory(info.sort, info.sortList);
        }
        mCircleAdapter.setCircleRecommendInfos(info.list);
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
        // Only a successful response clears the first-request flag, so after a failed first
        // request the next response still counts as the first.
        mFirstRequestData = false;
    }

    @Override
    public void requestError() {
        // A failed next page is asked for again when the list end is reached.
        if (mPage > 1) {
            mPage--;
        }
        refreshListView.refreshComplete();
        refreshListView.hideRefreshFooter();
    }

    @Override
    public void requestFollowCircleError() {
        // When a follow request fails, the header is asked to change its follow status again.
        specificCircleHeaderView.changeFollowStatus();
    }

    @Override
    public void onLikeBtnClick(String tid, String pid, boolean isLike) {
        // Likes go to the presenter, which answers through onClickLikeStatusChanged or
        // jumpToLoginPage.
        mSpecificCirclePresenter.onClickLikeBtn(tid, pid, isLike);
    }

    @Override
    public void onClickLikeStatusChanged(SpecificCircleInfo info) {
        mCircleAdapter.setCircleRecommendInfos(info.list);
    }

    @Override
    public void jumpToLoginPage() {
        // This request code makes onActivityResult ensure the cookie again on return.
        startActivityForResult(new Intent(this, AccountSettingActivity.class), REQUEST_UPDATE_ITEM_LIKE_STATUS);
    }

    @Override
    public void onSelectCategory() {
        mSelectCategoryDialog.show();
    }
    @Override
    public void onSelectMarrow(int enable) {
        // An enable value of 1 means on; both bars are updated and page 1 is reloaded with
        // fineThread set.
        mMarrow = String.valueOf(enable);
        vgFloatView.updateMarrowStatus(enable == 1);
        vgTopView.updateMarrowStatus(enable == 1);
        refreshSpecificCircle();
    }

    @Override
    public void onSelectSortType() {
        mSelectSortDialog.show();
    }

    @Override
    protected void bbsDestroy() {
        // Stops the presenter and the follow event, and clears the height cache, before the base
        // teardown.
        mSpecificCirclePresenter.onDestroy();
        IntentMessageManager.getInstance().unRegisterEvent(mFollowCircleEvent);
        mHeightContainer.clear();
        super.bbsDestroy();
    }

    @Override
    public boolean needProgress(String pathKey, boolean isRefresh) {
        // Progress is shown only for refresh requests to the circle-display path; page fetches
        // pass false and show none.
        return Path.KEY_CIRCLE_DISPLAY.equals(pathKey) && isRefresh;
    }

    /**
     * A row's measured height and top offset, recorded while scrolling.
     */
    private class HeightContainer {
        int height;
        int top;
    }
}
