/*
 * Runs the forum's daily check-in screen. It loads the login cookie, asks the server for the
 * user's check-in status, and fills a header card, a week grid and two popups from the reply.
 * Tapping the card submits a sign-in. Two rank lists on a two-page ViewPager show rows read
 * through CursorLoaders from provider URIs, while page requests go to SyncService: a pull restarts
 * at page 1 and a bottom scroll asks for the next page. The shared isChecked flag, set from the
 * status or sign reply, decides whether a tap signs or reopens the prize popup, and which texts
 * updateView shows.
 */
package com.miui.miuibbs.myspace;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.DoublePagerAdapter;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.AccountInfo;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.CheckRankInfo;
import com.miui.miuibbs.provider.CheckStatusInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.NoScrollGridView;
import com.miui.miuibbs.widget.NoScrollListView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.TabActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

/**
 * Serves as its own click, loader, page-change and rank-row listener, so the handlers below
 * dispatch on view id, loader id or page position.
 */
public class CheckInActivity extends SwipeBaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> ,ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

    /**
     * Loader ids for the two rank lists; the same values 0 and 1 are also passed as the
     * SyncService typeid for today's and the total ranking.
     */
    public static final int RANK_TODAY_LOADER_ID = 0;
    public static final int RANK_TOTAL_LOADER_ID = 1;

    /**
     * Last page number requested for each list: 0 before any request, set to 1 by a refresh, and
     * raised by one on each bottom-scroll fetch.
     */
    private int mRankTodayPage = 0;
    private int mRankTotalPage = 0;

    private TabActionBar mTabActionBar;
    private ViewPager mViewPager;
    private ViewGroup mCheckInView;
    private TextView mBottomBtn;
    private View mInstPopView;
    private PopupWindow mInstPopWindow;
    private DoublePagerAdapter mPagerAdapter;
    private NoScrollGridView mWeekGridView;
    private CheckInAdapter mCheckInAdapter;
    private TextView mRankBefore;
    private TextView mCardText1;
    private TextView mCardText2;
    private TextView mCardText3;
    private LoadCookieAsyncTask mLoadCookieTask;
    /**
     * Filled by the cookie task and null until it finishes; getCheckInfo and doSign send nothing
     * while it is null, so early taps on the card do nothing.
     */
    private Map<String,String> mCookie;
    private RequestQueue queue;
    private View mInstContent;
    private ImageView mAvatar;
    private View mPrizeContent;
    private View mPrizePopView;
    private PopupWindow mPrizePopWindow;
    private RefreshListView mRankTodayList;
    private RefreshListView mRankTotalList;
    private RankTodayAdapter mRankTodayAdapter;
    private RankTotalAdapter mRankTotalAdapter;
    private CursorLoader mRankTodayLoader;
    private CursorLoader mRankTotalLoader;
    private Button mPagerTitleOne;
    private Button mPagerTitleTwo;
    /**
     * Account id read after the cookie loads; passed to loadUserAvater for the header avatar, and
     * left null when no account info is found.
     */
    private String mUid;
    /**
     * Becomes true when the status reply has checkSign "1" or a sign request succeeds; onClick
     * uses it to pick between signing and showing the prize popup, and updateView uses it to pick
     * the card texts.
     */
    private boolean isChecked = false;

    @Override
    public String getTag() {
        return "CheckInActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        UiUtil.setStatusBarBackground(this, R.color.blue_check_in_bg);
        // Shared request queue from the application; it must be set before loadCookie, whose
        // callback sends the status request through it.
        queue = ((BbsApplication) getApplicationContext()).getQueue();
        mTabActionBar = new TabActionBar(getSupportActionBar());
        // Built now so the bottom button can open the instruction popup before any status reply
        // arrives; initPopWindows later replaces it with a version that has a working bottom
        // button.
        initInstructionPopWindow();

        mCheckInView = (ViewGroup)findViewById(R.id.info_view);
        mBottomBtn = (TextView)findViewById(R.id.bottom_btn);
        mRankBefore = (TextView)findViewById(R.id.rank_before);
        mCardText1 = (TextView)findViewById(R.id.text1);
        mCardText2 = (TextView)findViewById(R.id.text2);
        mCardText3 = (TextView)findViewById(R.id.text3);

        mCheckInView.setOnClickListener(this);
        mBottomBtn.setOnClickListener(this);

        mAvatar = (ImageView)findViewById(R.id.my_avatar);

        mWeekGridView = (NoScrollGridView)findViewById(R.id.week_grid);
        // true keeps the connector line after the last day in this header grid; the prize popup's
        // grid passes false.
        mCheckInAdapter = new CheckInAdapter(this, true);
        mWeekGridView.setAdapter(mCheckInAdapter);
        mWeekGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the sign record screen with the current isChecked value; its answer is
                // handled under REQUEST_CHECK_IN in onActivityResult.
                startActivityForResult(new Intent(CheckInActivity.this, CheckInRecordActivity.class).putExtra("check", isChecked), IntentExtra.REQUEST_CHECK_IN);
            }
        });

        initViewPager();
        // Runs after initViewPager because onLoadFinished hands cursors to the rank adapters
        // created there.
        initLoader();


        // Only a logged-in user starts the cookie load here; otherwise loading is left to
        // onActivityResult, which loads the cookie on an OK REQUEST_LOGIN result and finishes the
        // screen on any other.
        if (Util.ensureLogin(this)) {
            loadCookie();
        }
    }


    /**
     * Starts one CursorLoader per rank list and asks SyncService for a fresh page 1 of each; the
     * loaders deliver provider rows to the adapters through onLoadFinished.
     */
    private void initLoader() {
        mRankTodayLoader = (CursorLoader) getLoaderManager().initLoader(RANK_TODAY_LOADER_ID, null, this);
        refetchCheckRankInfo(0);
        mRankTotalLoader = (CursorLoader) getLoaderManager().initLoader(RANK_TOTAL_LOADER_ID, null, this);
        refetchCheckRankInfo(1);

    }

    /**
     * Asks SyncService for the next page without refresh. Example: after a refresh has set
     * mRankTodayPage to 1, a bottom scroll on today's list bumps it to 2 and sends page "2" with
     * typeid 0. A type other than 0 or 1 sends the intent with no page extra.
     */
    private void fetchCheckRankInfo(int type) {
        Intent syncIntent = new Intent(this, SyncService.class);
        syncIntent.setAction("fetch_check_rank");
        syncIntent.putExtra("typeid", type);
        syncIntent.putExtra("refresh", false);
        switch (type) {
            case 0:
                syncIntent.putExtra("page", String.valueOf(++mRankTodayPage));
                break;
            case 1:
                syncIntent.putExtra("page", String.valueOf(++mRankTotalPage));
                break;
        }
        startService(syncIntent);
    }

    /**
     * Same request as fetchCheckRankInfo, but with refresh true and the list's page counter reset
     * first, so the page sent is always "1" and later bottom scrolls continue from 2.
     */
    private void refetchCheckRankInfo(int type) {
        Intent syncIntent = new Intent(this, SyncService.class);
        syncIntent.setAction("fetch_check_rank");
        syncIntent.putExtra("typeid", type);
        syncIntent.putExtra("refresh", true);
        switch (type) {
            case 0:
                mRankTodayPage = 0;
                syncIntent.putExtra("page", String.valueOf(++mRankTodayPage));
                break;
            case 1:
                mRankTotalPage = 0;
                syncIntent.putExtra("page", String.valueOf(++mRankTotalPage));
                break;
        }
        startService(syncIntent);
    }

    /**
     * Wires the two-page pager: the title buttons come from android.R.id.text1 and text2, and both
     * pages use the same refresh_listview id, so each list is looked up inside its own page
     * container.
     */
    private void initViewPager() {
        mPagerAdapter = new DoublePagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerTitleOne = (Button)findViewById(android.R.id.text1);
        mPagerTitleTwo = (Button)findViewById(android.R.id.text2);
        mPagerTitleOne.setText(R.string.title_checkin_viewpager_left);
        mPagerTitleTwo.setText(R.string.title_checkin_viewpager_right);
        mPagerTitleOne.setOnClickListener(this);
        mPagerTitleTwo.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        // The first title starts active to match setCurrentItem(0); after that onPageSelected
        // keeps the two buttons in step with the pager.
        mPagerTitleOne.setActivated(true);
        mPagerTitleTwo.setActivated(false);
        mViewPager.setCurrentItem(0);

        mRankTodayList = (RefreshListView) findViewById(R.id.page_one).findViewById(R.id.refresh_listview);
        mRankTotalList = (RefreshListView) findViewById(R.id.page_two).findViewById(R.id.refresh_listview);

        mRankTodayAdapter = new RankTodayAdapter(this);
        mRankTotalAdapter = new RankTotalAdapter(this);
        mRankTodayList.getRefreshableView().setAdapter(mRankTodayAdapter);
        mRankTotalList.getRefreshableView().setAdapter(mRankTotalAdapter);
        mRankTodayList.getRefreshableView().setDivider(null);
        mRankTotalList.getRefreshableView().setDivider(null);
        // A pull-to-refresh restarts the list at page 1; reaching the bottom fetches the next
        // page.
        mRankTodayList.setRefreshListener(mRankTodayRefreshListener);
        mRankTodayList.setOnScollEdgeListener(mRankTodayScrollListener);
        mRankTotalList.setRefreshListener(mRankTotalRefreshListener);
        mRankTotalList.setOnScollEdgeListener(mRankTotalScrollListener);

        // Both lists share onItemClick, which opens the home page of the user in the tapped row.
        mRankTodayList.getRefreshableView().setOnItemClickListener(this);
        mRankTotalList.getRefreshableView().setOnItemClickListener(this);

    }

    /**
     * Called on every status or sign reply; each call inflates new popup views and windows from
     * the latest info and replaces the fields.
     */
    private void initPopWindows(CheckStatusInfo info) {
        initInstructionPopWindow(info);
        initPrizePopWindow(info);
    }

    /**
     * Full-screen instruction popup on a tinted backdrop; clipping is disabled so the window may
     * extend past the screen edges.
     */
    private void initInstructionPopWindow() {
        mInstPopView = getLayoutInflater().inflate(R.layout.pop_checkin_instru, null);
        mInstPopWindow = new PopupWindow(mInstPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mInstPopWindow.setFocusable(true);
        mInstPopWindow.setClippingEnabled(false);
        mInstPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popup_window_bg));

        mInstContent = mInstPopView.findViewById(R.id.content_window);

        // Clicks that reach the popup's root view dismiss it.
        mInstPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstPopWindow.dismiss();
            }
        });

        NoScrollListView list = (NoScrollListView) mInstPopView.findViewById(R.id.list);
        InstructionAdapter instAdapter = new InstructionAdapter(CheckInActivity.this);
        list.setAdapter(instAdapter);
        list.setDivider(null);
        // Fills the list with the seven fixed reward rows from addInstInfo.
        instAdapter.addAll(addInstInfo());
    }

    private void initInstructionPopWindow(final CheckStatusInfo info) {
        initInstructionPopWindow();
        TextView bottomBtn = (TextView) mInstPopView.findViewById(R.id.btn_bottom);
        bottomBtn.setText(info.getCopyright().getButton());
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is always counted as an analytics event; the link opens only when the
                // reply carries a non-empty URL.
                MiStatInterface.recordCountEvent(Analytics.Category.CHECK_IN,
                        Analytics.Key.CHECK_IN_POP_BUTTON_CLICK, null);
                if (!TextUtils.isEmpty(info.getCopyright().getUrl())) {
                    ActionUtil.viewUrl(CheckInActivity.this, info.getCopyright().getUrl());
                }
            }
        });
    }

    /**
     * Builds the prize popup shown after signing: today's rank, the hint and button texts, the
     * first five days of the week, and the award amount as digit images with an experience or
     * wealth icon.
     */
    private void initPrizePopWindow( final CheckStatusInfo info) {
        mPrizePopView = getLayoutInflater().inflate(R.layout.pop_checkin_prize, null);
        mPrizePopWindow = new PopupWindow(mPrizePopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPrizePopWindow.setFocusable(true);
        mPrizePopWindow.setClippingEnabled(false);
        mPrizePopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popup_window_bg));

        mPrizeContent = mPrizePopView.findViewById(R.id.content_window);
        ImageView typeImage = (ImageView) mPrizePopView.findViewById(R.id.prize_class);
        TextView bottomBtn = (TextView) mPrizePopView.findViewById(R.id.btn_bottom);
        TextView prizeHint = (TextView)mPrizePopView.findViewById(R.id.prize_hint);
        TextView rank = (TextView)mPrizePopView.findViewById(R.id.rank);

        mPrizePopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrizePopWindow.dismiss();
            }
        });

        // The rank number from the award is formatted into the rank-today string.
        rank.setText(getString(R.string.message_check_in_rank_today,info.getAward().getRank()));
        prizeHint.setText(info.getCopyright().getWord());
        bottomBtn.setText(info.getCopyright().getButton());
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent(Analytics.Category.CHECK_IN,
                        Analytics.Key.CHECK_IN_POP_BUTTON_CLICK, null);
                if (!TextUtils.isEmpty(info.getCopyright().getUrl())) {
                    ActionUtil.viewUrl(CheckInActivity.this, info.getCopyright().getUrl());
                }
            }
        });

        // Uses its own adapter with showLastLine false, so the last day here has no trailing line;
        // the local name shadows the field, so the header grid's adapter is not touched.
        NoScrollGridView weekGridView = (NoScrollGridView)mPrizePopView.findViewById(R.id.week_grid);
        CheckInAdapter mCheckInAdapter = new CheckInAdapter(this,false);
        weekGridView.setAdapter(mCheckInAdapter);
        // Copies only the first five week entries into the popup grid, so the reply's week array
        // must hold at least five entries or indexing throws.
        CheckStatusInfo.WeekSignInfo[] weekInfos = new CheckStatusInfo.WeekSignInfo[5];
        for (int i = 0; i < 5; i++) {
            weekInfos[i] = info.getWeekSignInfo()[i];
        }
        mCheckInAdapter.addAll(weekInfos);

        // An award rich value of exactly "0" means the prize is experience: the credit amount is
        // drawn with the experience icon. Any other string, such as "5", draws the rich amount
        // with the wealth icon.
        if (info.getAward().getRich().equals("0")) {
            setImageNum(FormatUtil.getNumRes(info.getAward().getCredit()));
            typeImage.setImageResource(R.drawable.img_experience);
        } else {
            setImageNum(FormatUtil.getNumRes(info.getAward().getRich()));
            typeImage.setImageResource(R.drawable.img_wealth);
        }

    }

    /**
     * Refreshes the header from a status or sign reply; it reads isChecked, so the listeners set
     * that flag before calling it.
     */
    private void updateView(CheckStatusInfo info) {
        // The banner shows the user's rich total, and tapping the action opens the credit market.
        mTabActionBar.setImageText(getString(R.string.message_checkin_banner, info.getRich()));
        mTabActionBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewCreditMarket(CheckInActivity.this);
            }
        });

        // Cleared before addAll so each reply replaces the week rather than appending to it.
        mCheckInAdapter.clear();
        mCheckInAdapter.addAll(info.getWeekSignInfo());
        UiUtil.loadUserAvater(mAvatar, mUid);

        // Before signing, the card invites a sign-in, names the reward to expect (wealth when rich
        // is not "0", experience otherwise), shows the rank before today, and hides the third
        // line; the bottom button reads as the prize rule.
        if (!isChecked) {

            mRankBefore.setText(getString(R.string.message_check_in_rank_before,info.getAward().getRank()));
            mBottomBtn.setText(R.string.prize_rule);
            mCardText1.setText(R.string.check_in_now);
            if (!info.getAward().getRich().equals("0")) {
                mCardText2.setText(getString(R.string.check_in_now_prize_wealth, info.getAward().getRich()));
            } else {
                mCardText2.setText(getString(R.string.check_in_now_prize_experience, info.getAward().getCredit()));
            }
            mCardText3.setVisibility(View.GONE);

        } else {
            // After signing, the card and the bottom button both show the earned amount, chosen
            // with the same "0" test. The second line shows the consecutive-day count, and the
            // rank line switches to today's rank.
            String s;
            if (info.getAward().getRich().equals("0")) {
                s = getString(R.string.num_experience,info.getAward().getCredit());
            } else {
                s = getString(R.string.num_wealth,info.getAward().getRich());
            }

            mCardText1.setText(s);
            mBottomBtn.setText(s);

            mCardText2.setText(getString(R.string.message_check_in_last_2, info.getLxtimes()));
            mRankBefore.setText(getString(R.string.message_check_in_rank_today, info.getAward().getRank()));
            mCardText3.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Starts a new cookie task unless Util.isAsyncTaskAvailable reports that the current one can
     * still be used, so repeated calls do not stack tasks.
     */
    private void loadCookie() {
        if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    // Ignores the result if the task was cancelled or the activity is no longer
                    // usable, so no view is touched after teardown.
                    if (!isCancelled() && Util.isActivityAvailable(CheckInActivity.this)) {
                        mCookie = (Map<String, String>) o;
                        // The uid stays unchanged when no account info is found; the status
                        // request is sent either way.
                        AccountInfo accountInfo = BbsAccountManager.getInstance(CheckInActivity.this).queryAccountInfo();
                        if (accountInfo != null) {
                            mUid = accountInfo.getXiaomiAccount();
                        }
                        getCheckInfo();
                    }
                }
            };
            mLoadCookieTask.execute(this);
        }
    }

    /**
     * Requests the check-in status with an empty query map and the cookie; the reply goes to
     * mCheckInfoListener. A null error listener is passed, so a failed request does not reach this
     * class.
     */
    private void getCheckInfo() {
        if (mCookie != null) {
            Map<String, String> params = UriUtil.queryBuilder().build();
            queue.add(new CookieRequest(UriUtil.buildUri(
                    ApiManager.getInstance().getPath("Path1/CHECK_IN_STATUS"),
                    params).toString(),
                    mCookie, mCheckInfoListener, null));
        }
    }

    /**
     * Parses the outer BaseResponse and then its data field into CheckStatusInfo; nothing happens
     * for an empty body or an unsuccessful response.
     */
    private Response.Listener<String> mCheckInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonString) {
            if (!TextUtils.isEmpty(jsonString)) {

                try {
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(jsonString, BaseResponse.class);

                    if (response.isSuccess()) {
                        CheckStatusInfo infos = gson.fromJson(response.data, CheckStatusInfo.class);
                        // Set before the views are built because updateView branches on it.
                        isChecked = infos.getCheckSign().equals("1") ? true : false;

                        if (Util.isActivityAvailable(CheckInActivity.this)) {
                            // Popups are rebuilt before updateView so the prize popup matches the
                            // status now shown on the card.
                            initPopWindows(infos);
                            updateView(infos);
                        } else {
                            return;
                        }
                    }
                    return;
                } catch (JsonParseException e) {
                    // A malformed status reply disables the card, so it cannot be tapped to sign
                    // or show a popup built from stale data.
                    mCheckInView.setEnabled(false);
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Sends the sign-in request with the cookie to the check-in path; it does nothing while the
     * cookie is null.
     */
    private void doSign() {
        if (mCookie != null) {
            Map<String, String> params = UriUtil.queryBuilder().build();
            queue.add(new CookieRequest(UriUtil.buildUri(
                    ApiManager.getInstance().getPath(Path.KEY_CHECK_IN),
                    params).toString(),
                    mCookie, mDoSignListener, null));
        }
    }

    /**
     * On a successful sign reply, it marks the day signed, stores the current time under
     * "check_in_time", rebuilds the popups from the new info, opens the prize popup centered with
     * the pop_in animation, and then refreshes the header.
     */
    private Response.Listener<String> mDoSignListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonString) {
            if (!TextUtils.isEmpty(jsonString)) {

                try {
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(jsonString, BaseResponse.class);

                    if (response.isSuccess()) {
                        CheckStatusInfo infos = gson.fromJson(response.data, CheckStatusInfo.class);
                        isChecked = true;
                        PreferencesUtil.putLong(CheckInActivity.this,"check_in_time", System.currentTimeMillis());

                        if (Util.isActivityAvailable(CheckInActivity.this)) {
                            initPopWindows(infos);
                            // The prize popup is shown only after initPopWindows has replaced
                            // mPrizePopWindow and mPrizeContent, so the new award is displayed.
                            mPrizePopWindow.showAtLocation(getWindow().getDecorView(),
                                    Gravity.CENTER, 0, 0);
                            mPrizeContent.startAnimation(AnimationUtils.
                                    loadAnimation(CheckInActivity.this, R.anim.pop_in));
                            updateView(infos);
                        } else {
                            return;
                        }
                    }
                    return;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Pull-to-refresh on today's list restarts it at page 1.
     */
    private IRefreshView.OnRefreshListener mRankTodayRefreshListener = new IRefreshView.OnRefreshListener() {
        @Override
        public void doRefreshInBackground() {
            refetchCheckRankInfo(0);
        }
    };

    /**
     * Only reaching the bottom does anything: it requests today's next page.
     */
    private OnScrollEdgeListener mRankTodayScrollListener = new OnScrollEdgeListener() {
        @Override
        public void onScrollHead() {

        }

        @Override
        public void onScrollFoot() {
            fetchCheckRankInfo(0);
        }
    };

    /**
     * Pull-to-refresh on the total list restarts it at page 1.
     */
    private IRefreshView.OnRefreshListener mRankTotalRefreshListener = new IRefreshView.OnRefreshListener() {
        @Override
        public void doRefreshInBackground() {
            refetchCheckRankInfo(1);
        }
    };

    /**
     * Reaching the bottom requests the total list's next page; the head callback does nothing.
     */
    private OnScrollEdgeListener mRankTotalScrollListener = new OnScrollEdgeListener() {
        @Override
        public void onScrollHead() {

        }

        @Override
        public void onScrollFoot() {
            fetchCheckRankInfo(1);
        }
    };

    /**
     * The title buttons switch pager pages, the card signs or shows the prize popup, and the
     * bottom button always opens the instruction popup, whatever its text says.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.text1:
                mViewPager.setCurrentItem(0);
                break;
            case android.R.id.text2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.info_view:

                MiStatInterface.recordCountEvent(Analytics.Category.CHECK_IN,
                        Analytics.Key.CHECK_IN_BUTTON_CLICK, null);

                // Once signed, a tap reopens the prize popup built from the latest reply instead
                // of signing again; before that it sends the sign request.
                if (isChecked) {
                    mPrizePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    mPrizeContent.startAnimation(AnimationUtils.loadAnimation(CheckInActivity.this, R.anim.pop_in));
                } else {
                    doSign();
                }
                break;
            case R.id.bottom_btn:
                mInstPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                mInstContent.startAnimation(AnimationUtils.loadAnimation(CheckInActivity.this, R.anim.pop_in));
                break;
        }
    }

    /**
     * Maps each loader id to its provider URI with no projection, selection or sort; an unknown id
     * returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case RANK_TODAY_LOADER_ID:
                loader = new CursorLoader(this, BbsProvider.sCheckTodayRankUri, null, null, null, null);
                break;
            case RANK_TOTAL_LOADER_ID:
                loader = new CursorLoader(this, BbsProvider.sCheckTotalRankUri, null, null, null, null);
                break;
        }
        return loader;
    }

    /**
     * changeCursor also closes the adapter's previous cursor, so each new result fully replaces
     * the shown rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case RANK_TODAY_LOADER_ID:
                mRankTodayAdapter.changeCursor(data);
                break;
            case RANK_TOTAL_LOADER_ID:
                mRankTotalAdapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Handles the login result, the record screen's result, and passes other request codes to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    loadCookie();
                } else {
                    finish();
                }
                break;
            case IntentExtra.REQUEST_CHECK_IN:
                if (resultCode == RESULT_OK) {
                    // When the record screen returns OK with check true, it simulates a tap on the
                    // card, which then signs or shows the prize popup according to isChecked.
                    if(data.getBooleanExtra("check", false)) {
                        mCheckInView.performClick();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Puts up to three digit drawables into the prize popup's number slots; index 0 goes to
     * prize_num0 and so on. A null or empty array leaves the slots untouched.
     */
    private void setImageNum(int[] res) {
        if (res == null || res.length == 0) {
            return;
        }

        ImageView prize_num0 = (ImageView) mPrizePopView.findViewById(R.id.prize_num0);
        ImageView prize_num1 = (ImageView) mPrizePopView.findViewById(R.id.prize_num1);
        ImageView prize_num2 = (ImageView) mPrizePopView.findViewById(R.id.prize_num2);
        // Slots past the array's length are hidden. Example: a two-element array hides prize_num2
        // and fills prize_num1 with res[1] and prize_num0 with res[0].
        if (res.length < 3)
            prize_num2.setVisibility(View.GONE);
        else
            prize_num2.setImageResource(res[2]);
        if (res.length < 2)
            prize_num1.setVisibility(View.GONE);
        else
            prize_num1.setImageResource(res[1]);
        if (res.length < 1)
            prize_num0.setVisibility(View.GONE);
        else
            prize_num0.setImageResource(res[0]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Position 0 activates the first title; any other position activates the second.
     */
    @Override
    public void onPageSelected(int position) {
        mPagerTitleOne.setActivated(position == 0);
        mPagerTitleTwo.setActivated(position != 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The adapter item is the cursor moved to the tapped row, and CheckRankInfo reads the uid from
     * it; a null item is skipped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) != null) {
            CheckRankInfo info = new CheckRankInfo((Cursor) parent.getAdapter().getItem(position));
            ActionUtil.viewHomePage(this, info.getUid());
        }
    }

    /**
     * Week grid adapter: each day shows its reward, a crown for a wealth reward, its date, a
     * filled circle when signed, and a connector line to the next day.
     */
    private class CheckInAdapter extends ArrayAdapter<CheckStatusInfo.WeekSignInfo> {

        /**
         * When false, the last item's connector line is hidden.
         */
        private boolean showLastLine;

        public CheckInAdapter(Context context, boolean showLastLine) {
            super(context, 0);
            this.showLastLine = showLastLine;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            if (convertView != null) {
                itemView = convertView;
            } else {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.grid_item_check_in_week, parent, false);
            }

            CheckStatusInfo.WeekSignInfo info = getItem(position);

            TextView prize = (TextView) itemView.findViewById(R.id.circle_textview);
            ImageView crown = (ImageView)itemView.findViewById(R.id.crown);
            // A rich value of "0" shows the credit amount with no crown; any other value shows the
            // rich amount with the crown.
            if (info.getRich().equals("0")) {
                prize.setText(CheckInActivity.this.getString(R.string.add_num,info.getCredit()));
                crown.setVisibility(View.GONE);
            } else {
                prize.setText(CheckInActivity.this.getString(R.string.add_num,info.getRich()));
                crown.setVisibility(View.VISIBLE);
            }
            TextView data = (TextView)itemView.findViewById(R.id.data);
            ImageView line = (ImageView)itemView.findViewById(R.id.line);
            data.setText(info.getDate());
            // Only a signed day ("1") gets the filled blue circle and white text.
            if (info.getSign().equals("1")) {
                prize.setBackgroundResource(R.drawable.solid_blue_circle);
                prize.setTextColor(getResources().getColor(R.color.white));
            }

            // The line after a day turns blue when the following day is signed. Example: in a
            // five-day grid, position 2 gets the blue line when item 3 has sign "1"; the last item
            // has no following day and keeps its default line.
            if (position + 1 < getCount() && getItem(position + 1).getSign().equals("1")) {
                line.setBackgroundResource(R.drawable.solid_blue_line);
            }

            // Example: in the prize popup's five-item grid, position 4 hides its line.
            if (position == getCount() - 1 && !showLastLine) {
                line.setVisibility(View.GONE);
            }

            return itemView;
        }

    }

    /**
     * Today's ranking rows; the adapter starts with no cursor and gets one from onLoadFinished.
     */
    private class RankTodayAdapter extends CursorAdapter {

        public RankTodayAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return LayoutInflater.from(context)
                    .inflate(R.layout.list_check_in_rank_today, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CheckRankInfo item = new CheckRankInfo(cursor);

            // The shown rank is the cursor row plus one, so rows 0 to 2 (ranks 1 to 3) get the
            // highlight color and later rows the secondary color.
            UiUtil.findTextViewById(view, R.id.rank_num).setText(String.valueOf(cursor.getPosition() + 1));
            if (cursor.getPosition() < 3) {
                UiUtil.findTextViewById(view, R.id.rank_num).setTextColor(getResources().getColor(R.color.blue_check_in_bg));
            } else {
                UiUtil.findTextViewById(view, R.id.rank_num).setTextColor(getResources().getColor(R.color.textColorListSecondary));
            }
            UiUtil.findTextViewById(view, R.id.author).setText(item.getName());
            UiUtil.findTextViewById(view, R.id.group_name).setText(item.getGrouptitle());
            UiUtil.findTextViewById(view, R.id.author).setText(item.getName());
            UiUtil.findTextViewById(view, R.id.lxtime).setText(getString(R.string.message_check_in_last,
                    item.getLxtimes()));
            UiUtil.findTextViewById(view, R.id.prize_num).setText(getString(R.string.num_wealth,
                    item.getRich()));
            UiUtil.findTextViewById(view, R.id.time).setText(item.getLasttime());
            // isdouble "1" hides both badges, "2" shows the double badge, "3" the extra badge, and
            // "4" both; any other value leaves their visibility as it was.
            switch (item.getIsdouble()) {
                case "1":
                    UiUtil.findTextViewById(view, R.id.double_text).setVisibility(View.GONE);
                    UiUtil.findTextViewById(view, R.id.extra_text).setVisibility(View.GONE);
                    break;
                case "2":
                    UiUtil.findTextViewById(view, R.id.double_text).setVisibility(View.VISIBLE);
                    UiUtil.findTextViewById(view, R.id.extra_text).setVisibility(View.GONE);
                    break;
                case "3":
                    UiUtil.findTextViewById(view, R.id.double_text).setVisibility(View.GONE);
                    UiUtil.findTextViewById(view, R.id.extra_text).setVisibility(View.VISIBLE);
                    break;
                case "4":
                    UiUtil.findTextViewById(view, R.id.double_text).setVisibility(View.VISIBLE);
                    UiUtil.findTextViewById(view, R.id.extra_text).setVisibility(View.VISIBLE);
                    break;
            }
            ImageView author_avatar = (ImageView) UiUtil
                    .findById(view, R.id.author_avatar);
            // The avatar view is tagged with the row's uid before the avatar load starts.
            if (author_avatar != null) {
                author_avatar.setTag(R.id.avatar_image_id, item.getUid());
                UiUtil.loadUserAvater(author_avatar, item.getUid());
            }
        }
    }

    /**
     * Total ranking rows: the same rank number and coloring as today's list, plus the total day
     * count and the rank change since the previous ranking.
     */
    private class RankTotalAdapter extends CursorAdapter {

        public RankTotalAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return LayoutInflater.from(context)
                    .inflate(R.layout.list_check_in_rank_total, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CheckRankInfo item = new CheckRankInfo(cursor);

            UiUtil.findTextViewById(view, R.id.rank_num).setText(String.valueOf(cursor.getPosition() + 1));
            if (cursor.getPosition() < 3) {
                UiUtil.findTextViewById(view, R.id.rank_num).setTextColor(getResources().getColor(R.color.blue_check_in_bg));
            } else {
                UiUtil.findTextViewById(view, R.id.rank_num).setTextColor(getResources().getColor(R.color.textColorListSecondary));
            }
            UiUtil.findTextViewById(view, R.id.author).setText(item.getName());
            UiUtil.findTextViewById(view, R.id.group_name).setText(item.getGrouptitle());
            UiUtil.findTextViewById(view, R.id.author).setText(item.getName());
            UiUtil.findTextViewById(view, R.id.lxtime).setText(
                    getString(R.string.message_check_in_total_days, item.getTotaltimes()));
            // A positive offset shows a blue up arrow with the amount. A negative one shows a down
            // arrow with its absolute value, e.g. -3 shows "3". Zero shows the equal text and
            // makes the arrow INVISIBLE, so it keeps its layout space.
            if (item.getOffset() > 0) {
                UiUtil.findTextViewById(view, R.id.num_change).setTextColor(getResources().getColor(R.color.blue_check_in_bg));
                UiUtil.findTextViewById(view, R.id.num_change).setText(
                        getString(R.string.message_check_in_rank_up, String.valueOf(item.getOffset())));
                UiUtil.findImageViewById(view, R.id.arrow).setImageResource(R.drawable.arrow_rank_up);
                UiUtil.findImageViewById(view, R.id.arrow).setVisibility(View.VISIBLE);
            } else if (item.getOffset() < 0) {
                UiUtil.findTextViewById(view, R.id.num_change).setText(
                        getString(R.string.message_check_in_rank_down, String.valueOf(Math.abs(item.getOffset()))));
                UiUtil.findTextViewById(view, R.id.num_change).setTextColor(getResources().getColor(R.color.textColorListSecondary));
                UiUtil.findImageViewById(view, R.id.arrow).setImageResource(R.drawable.arrow_rank_down);
                UiUtil.findImageViewById(view, R.id.arrow).setVisibility(View.VISIBLE);
            } else {
                UiUtil.findTextViewById(view, R.id.num_change).setText(
                        getString(R.string.message_check_in_rank_equal));
                UiUtil.findTextViewById(view, R.id.num_change).setTextColor(getResources().getColor(R.color.textColorListSecondary));
                UiUtil.findImageViewById(view, R.id.arrow).setVisibility(View.INVISIBLE);
            }

            ImageView author_avatar = (ImageView) UiUtil.findById(view, R.id.author_avatar);
            UiUtil.loadUserAvater(author_avatar, item.getUid());
        }
    }

    /**
     * Rows of the instruction popup: a rank text, a reward-number drawable, and a prize label.
     */
    private class InstructionAdapter extends ArrayAdapter<InstructionInfo> {

        public InstructionAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            if (convertView != null) {
                itemView = convertView;
            } else {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_checkin_instruction, parent, false);
            }
            InstructionInfo info = getItem(position);
            TextView rank = (TextView) itemView.findViewById(R.id.rank);
            ImageView number = (ImageView) itemView.findViewById(R.id.number);
            TextView prize = (TextView)itemView.findViewById(R.id.prize);
            // Position 6, the seventh and last row from addInstInfo, is labelled experience; every
            // other row is labelled wealth.
            if (position == 6) {
                prize.setText(R.string.experience);
            } else {
                prize.setText(R.string.wealth);
            }
            rank.setText(info.rankRes);
            number.setBackgroundResource(info.prizeRes);

            return itemView;
        }
    }

    /**
     * The seven fixed reward rows, each pairing a rank text resource with a reward-number drawable
     * resource.
     */
    private InstructionInfo[] addInstInfo() {
        InstructionInfo instInfos[] = {new InstructionInfo(R.string.checkin_intr_item_1,R.drawable.num_add_100),
                new InstructionInfo(R.string.checkin_intr_item_2,R.drawable.num_add_50),
                new InstructionInfo(R.string.checkin_intr_item_3,R.drawable.num_add_40),
                new InstructionInfo(R.string.checkin_intr_item_4,R.drawable.num_add_30),
                new InstructionInfo(R.string.checkin_intr_item_5,R.drawable.num_add_20),
                new InstructionInfo(R.string.checkin_intr_item_6,R.drawable.num_add_10),
                new InstructionInfo(R.string.checkin_intr_item_7,R.drawable.num_add_4)
        };
        return instInfos;
    }

    /**
     * Holds the resource ids for one instruction row: rankRes is a string resource and prizeRes a
     * drawable resource.
     */
    private class InstructionInfo {
        public int rankRes;
        public int prizeRes;

        public InstructionInfo(int rankRes, int prizeRes) {
            this.rankRes = rankRes;
            this.prizeRes = prizeRes;
        }

    }
}
