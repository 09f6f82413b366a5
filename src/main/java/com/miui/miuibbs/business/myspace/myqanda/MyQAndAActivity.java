/*
 * Shows the user's questions and answers as two swipeable pages, each a pull-to-refresh list with
 * its own empty view, split into view and presenter. onCreate builds the title bar, the presenter,
 * both lists and then the pager, whose starting page decides which list loads first; the other
 * list loads the first time its page is selected. The presenter reports back through
 * updateQuestionListView and updateAnswerListView, which show either the list or its empty
 * container. Pull-to-refresh asks the presenter to fetch a list again and scrolling to the foot
 * asks for more.
 */
package com.miui.miuibbs.business.myspace.myqanda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.business.maintab.CustomActionBar;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.PagerIndicatorView;
import com.miui.miuibbs.widget.RefreshListView;

import java.util.List;

public class MyQAndAActivity extends SwipeBaseActivity implements MyQAndAContract.MVPView {


  public static final int MY_QUESTION = 0;

  /**
   * The page extra picks the starting page: MY_QUESTION (0) loads questions and 1 loads answers.
   */
  public static void startActivity(final Activity from, int page) {
    Intent tIntent = new Intent(from, MyQAndAActivity.class);
    tIntent.putExtra("page", page);
    from.startActivity(tIntent);
  }

  private ViewPager mViewPager;
  private PagerIndicatorView mTitles;
  private MyQAndAPagerAdapter mPagerAdapter;
  private CustomActionBar customActionBar;
  private LinearLayout llQuestionEmptyContainer;
  private LinearLayout llAnswerEmptyContainer;
  private RefreshListView rlQuestionList;
  private RefreshListView rlAnswerList;
  private QuestionListAdapter mQuestionAdapter;
  private AnswerListAdapter mAnswerAdapter;
  private MyQAndAContract.MVPPresenter mPresenter;

  /**
   * Set once a page's first load has been requested, so selecting the page again does not repeat
   * it.
   */
  private boolean mHasQuestionDataInit = false;
  private boolean mHasAnswerDataInit = false;

  @Override
  public String getTag() {
    return "MyQAndAActivity";
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_q_and_a);
    setWindowTransparent();
    initTitleBar();
    // The presenter and both lists must exist before initViewPage, because it starts a load whose
    // results are written into these lists.
    mPresenter = new MyQAndAPresenter(this);
    initPageListView();
    // Without an intent the question page opens; a missing extra also defaults to 0.
    if (getIntent() == null) {
      initViewPage(0);
    } else {
      initViewPage(getIntent().getIntExtra("page", 0));
    }
  }

  /**
   * 创造沉浸式效果
   */
  private void setWindowTransparent() {
    setFitsSystemWindows(false);
    // From API 21 the layout extends under the status and navigation bars, which are made
    // transparent; the dark status bar text call below runs on every version.
    if (Build.VERSION.SDK_INT >= 21) {
      View decorView = getWindow().getDecorView();
      int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      decorView.setSystemUiVisibility(option);
      getWindow().setNavigationBarColor(Color.TRANSPARENT);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    //适配miui黑色字体
    UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
  }

  /**
   * 为标题栏设置回退按钮监听
   */
  private void initTitleBar() {
    customActionBar = (CustomActionBar) findViewById(R.id.customActionBar);
    customActionBar.setLeftTitle(R.string.title_fragment_my_q_and_a);
    customActionBar.setLeftTitleColor(R.color.color_black_65);
    customActionBar.setLeftIcon(R.drawable.arrow_left_pressed);
    customActionBar.setLeftOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyQAndAActivity.this.finish();
      }
    });
    customActionBar.setBottomLineVisible(true);
  }

  private void initViewPage(int tab) {
    mTitles = (PagerIndicatorView) findViewById(android.R.id.title);
    mTitles.setTitles(getResources().getStringArray(R.array.my_q_and_a_page_labels));
    // Tapping a title scrolls the pager, whose listener then moves the indicator and triggers the
    // load.
    mTitles.setListener(new PagerIndicatorView.OnItemSelectListener() {
      @Override
      public void onSelected(View view, int position) {
        mViewPager.setCurrentItem(position, true);
      }
    });
    mViewPager = (ViewPager) findViewById(R.id.view_pager);
    mViewPager.addOnPageChangeListener(viewPagerChangeListener);
    mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    mPagerAdapter = new MyQAndAPagerAdapter();
    mViewPager.setAdapter(mPagerAdapter);
    mTitles.setSelectItem(tab);
    mViewPager.setCurrentItem(tab);
    // For page 0 the pager is already on that page and reports no selection, so this direct call
    // starts the load; for page 1 the listener has already requested answers and the flag makes
    // this call do nothing.
    initData(tab);
  }

  private ViewPager.OnPageChangeListener viewPagerChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      mTitles.setSelectItem(position);
      initData(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  private void initData(int tab) {

    // Tab 0 loads questions the first time; otherwise answers load if never requested. Each fetch
    // starts at most once here, and later loads come from refresh and scrolling.
    if (tab == 0 && !mHasQuestionDataInit) {
      mHasQuestionDataInit = true;
      mPresenter.reFetchQuestionInfo();
    } else if (!mHasAnswerDataInit) {
      mHasAnswerDataInit = true;
      mPresenter.reFetchAnswerInfo();
    }
  }

  private void initPageListView() {
    // Both pages use the same layout ids, so each lookup is scoped to its page container.
    llQuestionEmptyContainer = (LinearLayout) findViewById(R.id.page_one).findViewById(R.id.llEmptyContainer);
    llAnswerEmptyContainer = (LinearLayout) findViewById(R.id.page_two).findViewById(R.id.llEmptyContainer);

    rlQuestionList = (RefreshListView) findViewById(R.id.page_one).findViewById(R.id.refresh_listview);
    rlAnswerList = (RefreshListView) findViewById(R.id.page_two).findViewById(R.id.refresh_listview);

    //页面一初始化
    mQuestionAdapter = new QuestionListAdapter(this);
    rlQuestionList.getRefreshableView().setAdapter(mQuestionAdapter);
    rlQuestionList.setDividerHeightRes(R.dimen.list_item_divider_height);
    rlQuestionList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyQuestionItem tInfo = mQuestionAdapter.getItem(position);
        if (tInfo != null) {
          ActionUtil.viewUrl(MyQAndAActivity.this, tInfo.getUrl());
        }
      }
    });
    rlQuestionList.setRefreshable(true);
    // Pull-to-refresh asks for the question list again; reaching the foot asks for more.
    rlQuestionList.setRefreshListener(new IRefreshView.OnRefreshListener() {
      @Override
      public void doRefreshInBackground() {
        mPresenter.reFetchQuestionInfo();
      }
    });
    rlQuestionList.setOnScrollEdgeListener(new OnScrollEdgeListener() {
      @Override
      public void onScrollHead() {

      }

      @Override
      public void onScrollFoot() {
        mPresenter.fetchQuestionInfo();
      }
    });

    //页面二初始化
    mAnswerAdapter = new AnswerListAdapter(this);
    rlAnswerList.getRefreshableView().setAdapter(mAnswerAdapter);
    rlAnswerList.setDividerHeightRes(R.dimen.list_item_divider_height);
    rlAnswerList.setRefreshable(true);
    // Same pairing for answers: refresh refetches, the foot fetches more.
    rlAnswerList.setRefreshListener(new IRefreshView.OnRefreshListener() {
      @Override
      public void doRefreshInBackground() {
        mPresenter.reFetchAnswerInfo();
      }
    });
    rlAnswerList.setOnScrollEdgeListener(new OnScrollEdgeListener() {
      @Override
      public void onScrollHead() {

      }

      @Override
      public void onScrollFoot() {
        mPresenter.fetchAnswerInfo();
      }
    });
    rlAnswerList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          MyAnswerItem tInfo = mAnswerAdapter.getItem(position);
          // Rows whose answer has no thread info open nothing.
          if(tInfo!=null&&tInfo.getThreadInfo()!=null){
              ActionUtil.viewUrl(MyQAndAActivity.this,tInfo.getThreadInfo().getUrl());
          }
      }
    });
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    mPresenter.onDestroy();
  }

  @Override
  public void updateQuestionListView(List<MyQuestionItem> list) {
    // refreshComplete runs before the empty check so the refresh indicator also stops on an empty
    // result.
    rlQuestionList.refreshComplete();
    // A null or empty result hides the list and shows the empty container; the adapter keeps its
    // earlier rows.
    if (list == null || list.size() <= 0) {
      rlQuestionList.setVisibility(View.GONE);
      llQuestionEmptyContainer.setVisibility(View.VISIBLE);
    } else {
      mQuestionAdapter.setQuestionDataList(list);
      llQuestionEmptyContainer.setVisibility(View.GONE);
      rlQuestionList.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void updateAnswerListView(List<MyAnswerItem> list) {
    // Same handling as the question list: stop the refresh, then show either the rows or the empty
    // container.
    rlAnswerList.refreshComplete();
    if (list == null || list.size() <= 0) {
      rlAnswerList.setVisibility(View.GONE);
      llAnswerEmptyContainer.setVisibility(View.VISIBLE);
    } else {
      mAnswerAdapter.setAnswerItems(list);
      llAnswerEmptyContainer.setVisibility(View.GONE);
      rlAnswerList.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Parse and network errors and the progress calls are accepted and not shown; needProgress and
   * isDestroy always answer false.
   */
  @Override
  public void dataParseError(String pathKey, String msg) {

  }

  @Override
  public void networkError(String pathKey, String msg) {

  }

  @Override
  public Activity getContext() {
    return MyQAndAActivity.this;
  }

  @Override
  public void showProgress(String pathKey) {

  }

  @Override
  public void hideProgress(String pathKey) {

  }

  @Override
  public boolean needProgress(String pathKey, boolean isRefresh) {
    return false;
  }

  @Override
  public boolean isDestroy() {
    return false;
  }

  @Override
  public void openBusinessPage() {

  }
}
