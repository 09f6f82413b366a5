/*
 * Shows a two-pane circle browser: a category list on the left and a drag-sortable list of circles
 * on the right, both filled from one server response delivered by CircleManagerRequest. onCreate
 * reads the intent flags first, then builds views, listeners and the request object.
 * onResponseSuccess rebuilds three shared lists: categories, the flattened rows of every category
 * after the first, and the user's followed circles. The right adapter is switched between the
 * flattened rows and the followed list depending on the selected category, and only the followed
 * list can be reordered and saved. Follow taps go through onClickFollowBtn, guarded by
 * mIsSendRequesting, and a "send_topic" event closes the screen.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.maintab.CustomActionBar;
import com.miui.miuibbs.business.specificcircle.SpecificCircleActivity;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both response callbacks of CircleManagerRequest, so list data and follow results
 * arrive in the overridden methods below.
 */
public class CircleManagerActivity extends SwipeBaseActivity implements CircleManagerRequest.ResponseCallback,
		CircleManagerRequest.FollowCircleResponseCallback {

	public static final String TAG = CircleManagerActivity.class.getSimpleName();
	/**
	 * Request code passed when AccountSettingActivity is opened because the logged-in user has no
	 * forum account.
	 */
	private static final int REQUEST_LOGIN_CODE = 1000;
	/**
	 * Parameter key under which getSortOrder puts the comma-joined ids of the followed circles.
	 */
	private static final String ORDERS = "orders";

	private CustomActionBar customActionBar;
	private ListView mCircleCategoryListView;
	private DragSortListView mCircleTreeListView;
	private DragSortController mDragSortController;

	private CircleManagerRequest mCircleManagerRequest;
	private TextView mTextView;
	private LinearLayout llContentPane;
	private RelativeLayout rlInfoLayout;
	private RelativeLayout rlErrorView;
	private RelativeLayout rlEmptyLayout;
	private ProgressBar progressBar;
	/**
	 * Read from the "is_my_circle" extra; dealFromMyCircleFragment applies it once after the first
	 * load and then resets it, so later loads keep the user's own selection.
	 */
	private boolean mIsFromMyCircleFragment;
	/**
	 * Read from the "new_thread" extra; when set, the title changes, the right title is hidden and
	 * tapping a circle opens the composer instead of the circle page.
	 */
	private boolean mIsNewThread;
	/**
	 * Set just before a follow request is sent and cleared in both follow callbacks, so a second
	 * follow tap while one is pending only shows a toast.
	 */
	public volatile boolean mIsSendRequesting;

	/**
	 * One entry per server tree, holding its name and the index of its title row in
	 * mCircleTreeList; the followed category's entry always gets 0.
	 */
	private List<CircleCategory> mCircleCategoryList;
	private CircleCategoryAdapter mCircleCategoryAdapter;

	/**
	 * Flattened rows of every category except the first: a type 1 title row followed by that
	 * category's circles.
	 */
	private List<CircleTreeInfo> mCircleTreeList;
	private CircleTreeAdapter mCircleTreeAdapter;

	/**
	 * Circles of the first tree, or a single type 2 placeholder row when that tree is empty; its
	 * order is what getSortOrder sends.
	 */
	private List<CircleTreeInfo> mMyFollowCircles = new ArrayList<CircleTreeInfo>();
	/**
	 * Category index of the topmost visible row; initViews sets it to 1 so the first real category
	 * starts selected.
	 */
	private int mCurrentCatogoryPosition = -1;

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_circle);
		setWindowTransparent();

		// initData must run first because initActionBar and initViews both read mIsNewThread.
		initData();
		initActionBar();
		initViews();
		initListener();
		initRequest();

		IntentMessageManager.getInstance().registerEvent(mSendTopicEventListener);
		// When offline at start, the empty layout is shown at once; tapping it retries through
		// ensureCookie.
		if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
			showEmptyLayout();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters here because the listener was registered in onCreate; clearData also posts
		// an event before the activity goes away.
		clearData();
		IntentMessageManager.getInstance().unRegisterEvent(mSendTopicEventListener);
		super.onDestroy();
	}

	/**
	 * Dragging needs the list, its controller and the adapter switched together, so all sort
	 * toggling goes through here.
	 */
	private void setSortEnabled(boolean enable) {
		mCircleTreeListView.setDragEnabled(enable);
		mDragSortController.setSortEnabled(enable);
		mCircleTreeAdapter.setSortEnabled(enable);
	}

	private void initActionBar() {
		setLeftTitleStyle();

		customActionBar = (CustomActionBar) this.findViewById(R.id.customActionBar);
		// When choosing a circle for a new post the title reads as a selection prompt rather than
		// the full circle list.
		if (mIsNewThread) {
			customActionBar.setLeftTitle(R.string.circle_title_select_circle);
		} else {
			customActionBar.setLeftTitle(R.string.circle_title_all_circle);
		}
		customActionBar.setLeftTitleColor(R.color.color_black_60);
		customActionBar.setLeftIcon(R.drawable.left_array_normal);
		customActionBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		customActionBar.setBottomLineVisible(true);
		customActionBar.setRightTitleColor(R.color.color_main);
		// The right title's current text acts as the state: "sort" turns dragging on and relabels
		// to "finish"; "finish" turns it off, relabels back and sends the new order. The create
		// branch does nothing.
		customActionBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String tCurrentTitle = customActionBar.getRightTitle();
				if (getString(R.string.circle_title_sort).equals(tCurrentTitle)) { // 排序
					UiUtil.showToast(CircleManagerActivity.this, getString(R.string.circle_title_sort_hint));
					setSortEnabled(true);
					customActionBar.setRightTitle(getString(R.string.circle_title_sort_finish));
				} else if (getString(R.string.circle_title_sort_finish).equals(tCurrentTitle)) { // 完成排序
					customActionBar.setRightTitle(getString(R.string.circle_title_sort));
					setSortEnabled(false);
					// The order is read from mMyFollowCircles, the list handed to the adapter
					// while the followed category is shown.
					mCircleManagerRequest.sendSortCircleRequest(getSortOrder());
				} else if (getString(R.string.circle_title_create).equals(tCurrentTitle)){ // 创建圈子
				}
			}
		});
	}

	/**
	 * 排序完当前关注圈子列表后，获取排序后的关注列表字符串列表，格式为："圈子1.id,圈子2.id,圈子3.id"
	 */
	private Map<String, String> getSortOrder() {
		// Joins ids with commas and skips null entries; for followed circles with ids 3, 7 and 9
		// the map holds orders="3,7,9".
		Map<String, String> tParams = new HashMap<String, String>();
		StringBuilder order = new StringBuilder();
		int size = mMyFollowCircles.size();
		for (int i = 0; i < size; i++) {
			if (mMyFollowCircles.get(i) != null) {
				order.append(mMyFollowCircles.get(i).getId());
				if (i != size - 1) {
					order.append(",");
				}
			}
		}

		tParams.put(ORDERS, order.toString());
		return tParams;
	}

	private void initViews() {

		// Index 0 is the followed category, so 1 selects the first real category until onScroll or
		// a tap changes it.
		mCurrentCatogoryPosition = 1;

		mCircleCategoryListView = (ListView) findViewById(R.id.circle_category);
		mCircleCategoryList = new ArrayList<CircleCategory>();
		mCircleCategoryAdapter = new CircleCategoryAdapter(getApplicationContext(), mCircleCategoryList);
		mCircleCategoryAdapter.setSelectedPosition(mCurrentCatogoryPosition);
		mCircleCategoryListView.setAdapter(mCircleCategoryAdapter);
		mCircleCategoryListView.setDivider(null);

		mCircleTreeListView = (DragSortListView) findViewById(R.id.circle_tree);
		mCircleTreeList = new ArrayList<CircleTreeInfo>();
		mCircleTreeAdapter = new CircleTreeAdapter(this, mIsNewThread);
		mCircleTreeAdapter.setSortEnabled(false);
		mCircleTreeListView.setDragEnabled(false);
		mCircleTreeListView.setAdapter(mCircleTreeAdapter);
		mCircleTreeListView.setDivider(null);

		// Dragging starts only from a row's ivDragHandle view and removing rows is off; the
		// controller serves as both touch listener and float view manager.
		mDragSortController = new DragSortController(mCircleTreeListView);
		mDragSortController.setSortEnabled(false);
		mDragSortController.setRemoveEnabled(false);
		mDragSortController.setDragHandleId(R.id.ivDragHandle);
		mCircleTreeListView.setOnTouchListener(mDragSortController);
		mCircleTreeListView.setFloatViewManager(mDragSortController);

		llContentPane = (LinearLayout) findViewById(R.id.content_pane);
		rlInfoLayout = (RelativeLayout) findViewById(R.id.info_layout);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		rlErrorView = (RelativeLayout) findViewById(R.id.error_view);
		rlEmptyLayout = (RelativeLayout) findViewById(R.id.list_empty);
	}

	private void initListener() {
		mCircleCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the followed category: it is selected, the sort action is offered
				// unless composing, and the data is reloaded; onResponseSuccess then shows the
				// followed list if the user is logged in.
				if (position == 0) {
					mCircleCategoryAdapter.setSelectedPosition(position);
					if (!mIsNewThread) {
						customActionBar.setRightTitle(R.string.circle_title_sort);
					}
					loginAndSendRequest();
				} else if (mCircleCategoryList != null && !mCircleCategoryList.isEmpty() ) {
					customActionBar.hideRightTitle();
					setSortEnabled(false);
					mCircleCategoryAdapter.setSelectedPosition(position);
					if (!mCircleTreeList.equals(mCircleTreeAdapter.mCircleTreeInfos)) {
						mCircleTreeAdapter.setCircleTreeInfos(mCircleTreeList);
					}
					// getCatogoryPosition is the title row index computed in onResponseSuccess,
					// e.g. 4 for a second category that follows a first one with three circles.
					mCircleTreeListView.setSelection(mCircleCategoryList.get(position).getCatogoryPosition());
				}
			}
		});

		mCircleTreeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last row fully visible, the last category is
				// highlighted, since a short final category may never reach the top where onScroll
				// would pick it up. This is skipped while the followed category is selected.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// getChildAt indexes only the visible children, so the adapter position is
						// offset by the first visible position.
						View bottomChildView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
						if (view.getHeight() >= bottomChildView.getBottom()) {
							if (mCircleCategoryAdapter.getSelectedPosition() != 0) {
								mCircleCategoryAdapter.setSelectedPosition(mCircleCategoryList.size() - 1);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (mCircleTreeList != null && !mCircleTreeList.isEmpty()) {
					// Every row, title rows included, carries the index of its category, which
					// equals its index in mCircleCategoryList, so it can be passed straight to
					// setSelectedPosition.
					int tCurrentIndex = mCircleTreeList.get(firstVisibleItem).getCategoryPosition();

					// Skipped while the followed category (0) is selected, so scrolling that list
					// never moves the highlight.
					if (tCurrentIndex != mCurrentCatogoryPosition && mCircleCategoryAdapter.getSelectedPosition() != 0) {
						mCurrentCatogoryPosition = tCurrentIndex;
						mCircleCategoryAdapter.setSelectedPosition(mCurrentCatogoryPosition);
					}
				}
			}
		});

		mCircleTreeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mCircleTreeAdapter != null) {
					CircleTreeInfo tTreeInfo = mCircleTreeAdapter.getItem(position);
					// type 0: a concrete circle
					if (tTreeInfo != null && tTreeInfo.mType == 0) {
						if (mIsNewThread) {
							// The composer receives the circle's fid and typeid rather than its
							// id.
							ComposeTopicActivity.startTargetActivity(CircleManagerActivity.this,tTreeInfo.fid, tTreeInfo.typeid);
						} else {
							Intent tIntent = new Intent(CircleManagerActivity.this, SpecificCircleActivity.class);
							tIntent.putExtra("id", tTreeInfo.getId());
							tIntent.putExtra("name", tTreeInfo.getName());
							startActivity(tIntent);
						}
					}
				}
			}
		});

		mCircleTreeListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Moves the dragged row inside the adapter; a drop on its own position changes
				// nothing.
				if (from != to) {
					CircleTreeInfo tInfo = mCircleTreeAdapter.getItem(from);
					mCircleTreeAdapter.remove(from);
					mCircleTreeAdapter.insert(tInfo, to);
				}
			}
		});

		rlEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry: ensureCookie is called again and the progress bar replaces the empty
				// view.
				mCircleManagerRequest.ensureCookie();
				if (rlEmptyLayout.getVisibility() == View.VISIBLE) {
					showProgress();
				}
			}
		});

		rlErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCircleManagerRequest.ensureCookie();
				if (rlErrorView.getVisibility() == View.VISIBLE) {
					showProgress();
				}
			}
		});
	}

	private void initRequest() {
		// The application context is passed so the request object does not hold this activity.
		mCircleManagerRequest = new CircleManagerRequest(getApplicationContext());
		mCircleManagerRequest.setResponseCallback(this);
		mCircleManagerRequest.setFollowCircleResponseCallback(this);
		// Called last, after both callbacks are set, so any response it leads to reaches this
		// activity.
		mCircleManagerRequest.ensureCookie();
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		rlErrorView.setVisibility(View.GONE);
		rlEmptyLayout.setVisibility(View.GONE);
	}

	private void showErrorLayout() {
		progressBar.setVisibility(View.GONE);
		rlErrorView.setVisibility(View.VISIBLE);
		rlEmptyLayout.setVisibility(View.GONE);
	}

	private void showEmptyLayout() {
		progressBar.setVisibility(View.GONE);
		rlErrorView.setVisibility(View.GONE);
		rlEmptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the info layout and progress bar, shows the content, then applies the one-time initial
	 * state from the intent.
	 */
	private void onLoadFinished() {
		rlInfoLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		llContentPane.setVisibility(View.VISIBLE);
		dealFromMyCircleFragment();
	}

	/**
	 * Opening from the followed list selects category 0 and shows the followed circles with the
	 * sort action; composing always hides the right title.
	 */
	private void dealFromMyCircleFragment() {
		if (mIsFromMyCircleFragment) {
			mCircleCategoryAdapter.setSelectedPosition(0);
			mCircleTreeAdapter.setCircleTreeInfos(mMyFollowCircles);
			customActionBar.setRightTitle(R.string.circle_title_sort);
			mIsFromMyCircleFragment = false;
		}
		if(mIsNewThread){
			customActionBar.hideRightTitle();
		}
	}

	/**
	 * Sends at once when logged in; otherwise logs in, stores the cookies and sends. On login
	 * failure the cookie is cleared and the followed list shows only the placeholder row; with no
	 * forum account the account settings screen opens unless the activity is finishing.
	 */
	private void loginAndSendRequest() {
		if (BbsAccountManager.getInstance().isLogin()) {
			mCircleManagerRequest.sendRequest();
		} else {
			BbsAccountManager.getInstance().loginAccount(this, new ConfirmAccountTask.SimpleMyInfoCallback(this) {
				@Override
				public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
					mCircleManagerRequest.setCookie(xiaoMiAccountCookies);
					mCircleManagerRequest.sendRequest();
				}

				@Override
				public void onResponseSuccess() {
				}

				@Override
				public void onLoginFailed(String desc) {
					super.onLoginFailed(desc);
					mCircleManagerRequest.setCookie(null);
					mMyFollowCircles.clear();
					addEmptyView();
					mCircleTreeAdapter.setCircleTreeInfos(mMyFollowCircles);
				}

				@Override
				public void onNoAccountForForum() {
					if (!isFinishing()) {
						startActivityForResult(new Intent(CircleManagerActivity.this, AccountSettingActivity.class), REQUEST_LOGIN_CODE);
					}
				}
			});
		}
	}

	/**
	 * Adds the placeholder only when the list is empty, so the followed list never shows zero
	 * rows.
	 */
	private void addEmptyView() {
		if (mMyFollowCircles.isEmpty()) {
			CircleTreeInfo tInfo = new CircleTreeInfo();
			// type 2: placeholder for an empty followed-circle list
			tInfo.mType = 2;
			mMyFollowCircles.add(tInfo);
			mCircleTreeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponseSuccess(List<CircleTree> resultList) {
		// Running index of the next title row in mCircleTreeList. Trace: tree 0 gets 0 without
		// advancing; tree 1 with 3 circles gets 0, then 0+3+1=4; tree 2 with 2 circles gets 4,
		// then 7.
		int tCatogoryPosition = 0;

		// All three lists are cleared first so a repeated response rebuilds them instead of
		// appending duplicates.
		mCircleCategoryList.clear();
		mCircleTreeList.clear();
		mMyFollowCircles.clear();

		for (int i = 0; i < resultList.size(); i++) {
			CircleTree tTree = resultList.get(i);
			int tTreeSize = tTree.getCircleList().size();
			// Tree 0 is the followed circles; it gets a category entry but no rows in the
			// flattened list.
			if (i != 0) {
				CircleTreeInfo tCategoryTitle = new CircleTreeInfo(tTree.getName());
				// type 1: category title row
				tCategoryTitle.mType = 1;
				tCategoryTitle.setCategoryPosition(i);
				mCircleTreeList.add(tCategoryTitle);

				if (tTreeSize > 0){
					// The last circle of each category hides its bottom line, since a title row or
					// the end of the list follows.
					tTree.getCircleList().get(tTreeSize - 1).mHideBottomLine = true;
				}

				for (int p = 0, tTreeListSize = tTree.getCircleList().size(); p < tTreeListSize; p++) {
					tTree.getCircleList().get(p).setCategoryPosition(i);
				}

				mCircleTreeList.addAll(tTree.getCircleList());
				mCircleCategoryList.add(new CircleCategory(tTree.getName(), tCatogoryPosition));
				tCatogoryPosition += tTreeSize + 1;
			} else {
				if(tTree.getCircleList() != null){
					mMyFollowCircles.addAll(tTree.getCircleList());
					mCircleTreeAdapter.notifyDataSetChanged();
				}
				addEmptyView();
				mCircleCategoryList.add(new CircleCategory(tTree.getName(), tCatogoryPosition));
			}
		}

		mCircleCategoryAdapter.setCircleCategorys(mCircleCategoryList);

		// A real category shows the flattened rows; category 0 shows the followed list only when
		// logged in, otherwise the adapter keeps what it had.
		if(mCircleCategoryAdapter.getSelectedPosition() != 0){
			mCircleTreeAdapter.setCircleTreeInfos(mCircleTreeList);
		} else if (mCircleCategoryAdapter.getSelectedPosition() == 0 && BbsAccountManager.getInstance().isLogin()){
			mCircleTreeAdapter.setCircleTreeInfos(mMyFollowCircles);
		}

		onLoadFinished();
	}

	@Override
	public void onResponseFail(String desc) {
		// Switches to the error layout only while the progress is showing, that is, when a load
		// or a retry has failed.
		if (progressBar.getVisibility() == View.VISIBLE) {
			showErrorLayout();
		}
	}

	@Override
	public void onResponseCreateCircleSuccess() {
	}

	@Override
	public void onNetWorkNotAvailable() {
		showEmptyLayout();
	}

	/**
	 * Stores the tapped view in mTextView and refreshes it through the adapter before sending and
	 * again on each failure path. When not logged in, the cookie is stored on login success and
	 * the request goes out from onResponseSuccess once the forum account is confirmed.
	 */
	public void onClickFollowBtn(TextView textView) {
		if (mIsSendRequesting) {
			UiUtil.showToast(R.string.toast_do_not_repeat_request);
			return;
		}

		mTextView = textView;
		updatePostInfoView();

		if (BbsAccountManager.getInstance().isLogin()) {
			sendFollowCircleRequest(textView);
		} else {
			BbsAccountManager.getInstance().loginAccount(CircleManagerActivity.this, new ConfirmAccountTask.SimpleMyInfoCallback(CircleManagerActivity.this) {
				@Override
				public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
					// Only the cookie is stored here; the follow request is sent from
					// onResponseSuccess, once the forum account is confirmed.
					mCircleManagerRequest.setCookie(xiaoMiAccountCookies);
				}

				@Override
				public void onResponseSuccess() {
					sendFollowCircleRequest(mTextView);
				}

				@Override
				public void onNoAccountForForum() {
					if (!CircleManagerActivity.this.isFinishing()) {
						startActivityForResult(new Intent(CircleManagerActivity.this, AccountSettingActivity.class), REQUEST_LOGIN_CODE);
					}
				}

				@Override
				public void onLoginFailed(String desc) {
					super.onLoginFailed(desc);
					updatePostInfoView();
				}
			});
		}
	}

	public void sendFollowCircleRequest(TextView textView) {
		// Only a view tagged with a CircleTreeInfo sends anything; otherwise mIsSendRequesting
		// keeps its value.
		if (textView.getTag() != null && textView.getTag() instanceof CircleTreeInfo) {
			CircleTreeInfo tInfo = (CircleTreeInfo) textView.getTag();
			Map<String, String> tRequestParam = new HashMap<String, String>();
			// A following flag of true sends type "on", false sends "off", along with the circle
			// id.
			tRequestParam.put("type", tInfo.getFollowing() ? "on" : "off");
			tRequestParam.put("circleId", String.valueOf(tInfo.getId()));
			mIsSendRequesting = true;
			mCircleManagerRequest.sendFollowingCircleRequest(tRequestParam, textView);
		}
	}

	public void updatePostInfoView() {
		mCircleTreeAdapter.updateTextView(mTextView);
	}

	@Override
	public void onFollowCircleResponseSuccess(TextView textView, String response, Map<String, String> params) {
		mIsSendRequesting = false;
		if (StringUtils.isEmpty(response)) {
			updatePostInfoView();
		} else {
			try {
				boolean result = new Gson().fromJson(response, Boolean.class);
				if (!result) {
					updatePostInfoView();
				} else {
					IntentResultEvent tEvent = new IntentResultEvent("follow_circle_success");
					tEvent.setParams((HashMap)params);
					IntentMessageManager.getInstance().postMessage(tEvent);
				}
			} catch (JsonParseException e) {
				mIsSendRequesting = false;
				updatePostInfoView();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFollowCircleResponseFail(TextView textView, String error) {
		mIsSendRequesting = false;
		updatePostInfoView();
	}

	/**
	 * Clears the category and flattened lists and posts "refresh_header", so listening screens can
	 * refresh when this one closes.
	 */
	private void clearData(){
		mCircleCategoryList.clear();
		mCircleTreeList.clear();
		IntentResultEvent tEvent = new IntentResultEvent("refresh_header");
		IntentMessageManager.getInstance().postMessage(tEvent);
	}

	/**
	 * A missing extra leaves its flag false.
	 */
	private void initData(){
		Intent tIntent = getIntent();
		if(tIntent != null){
			mIsFromMyCircleFragment = tIntent.getBooleanExtra("is_my_circle", false);
			mIsNewThread = tIntent.getBooleanExtra("new_thread", false);
		}
	}

	private void setWindowTransparent() {
		// On Android 5.0+ the layout flags let content draw under transparent status and
		// navigation bars; the status bar light mode call runs on every API level.
		setFitsSystemWindows(false);
		// Android5.0+ 状态栏透明 导航栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
	}

	/**
	 * Listens for "send_topic" events and closes this screen whenever one arrives; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private IntentResultEventListener mSendTopicEventListener = new IntentResultEventListener() {
		@Override
		public void handleIntentResult(HashMap<String, String> params) {
			CircleManagerActivity.this.finish();
		}

		@Override
		public String getKeyIdentifier() {
			return "send_topic";
		}
	};
}
