/*
 * Shows the user's topic view history in a pull-to-refresh list and forwards every user action to
 * the presenter. Creation builds the adapter and presenter, wires up the list, then asks for a
 * fresh first page. Pulling down refreshes, reaching the list foot asks for the next page, and the
 * action bar's right icon clears the history. The presenter answers through updateView, which
 * switches between the list and the empty layout and hands the data to the adapter. Tapping a row
 * opens that topic by its id, and destruction tells the presenter to cancel its requests.
 */
package com.miui.miuibbs.business.myspace.history;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.activity.BBSBaseActivity;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class ViewHistoryActivity extends BBSBaseActivity implements AdapterView.OnItemClickListener,
        ViewHistoryContract.MVPView {

    private RefreshListView rlvForumListView;
    private LinearLayout llEmptyLayout;
    private ViewHistoryListAdapter mAdapter;
    private ViewHistoryContract.MVPPresenter mPresenter;

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void bbsCreate(Bundle savedInstanceState) {
        super.bbsCreate(savedInstanceState);
        setWindowTransparent();
        // The adapter and presenter must exist before initView, which attaches the adapter and
        // registers listeners that call mPresenter; the first request goes out last so that its
        // reply finds the views ready.
        mAdapter = new ViewHistoryListAdapter(this);
        mPresenter = new ViewHistoryPresenter(this);
        initView();
        mPresenter.sendListRequest(true);
    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setLeftTitleColor(R.color.color_black_65);
        customActionBar.setLeftIcon(R.drawable.arrow_left_pressed);
        customActionBar.setLeftTitle(R.string.view_history);
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHistoryActivity.this.finish();
            }
        });
        // The right icon clears the whole history through the presenter; the delete accessibility
        // string is passed along with the icon.
        customActionBar.setRightIcon(R.drawable.view_history_button_delete, getResources().getString(R.string.accessibility_button_delete));
        customActionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.sendDeleteRequest();
            }
        });
        customActionBar.setBottomLineVisible(true);
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_view_history, container, false);
    }

    /**
     * Taps on the empty layout do nothing on this screen.
     */
    @Override
    protected void onClickEmptyLayout() {

    }

    /**
     * Lets content draw under the system bars on API 21 and later, where setStatusBarColor and
     * setNavigationBarColor exist; the light status bar mode is applied on every version.
     */
    private void setWindowTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lay the content out behind transparent status and navigation bars
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
    }

    private void initView() {
        initYellowBarTypes(NotificationType.VIEW_HISTORY_RECORD);
        rlvForumListView = (RefreshListView) findViewById(android.R.id.list);
        rlvForumListView.getRefreshableView().setAdapter(mAdapter);
        rlvForumListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // A pull-down refresh fetches the first page again, and the presenter replaces the
                // list with it.
                mPresenter.sendListRequest(true);
            }
        });
        rlvForumListView.getRefreshableView().setDividerHeight(0);
        rlvForumListView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.white));
        rlvForumListView.getRefreshableView().setOnItemClickListener(this);
        rlvForumListView.setOnScrollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {

            }

            @Override
            public void onScrollFoot() {
                // Reaching the foot asks for more items with isRefresh false, so the presenter
                // appends them instead of clearing.
                mPresenter.sendListRequest(false);
            }
        });
        // Gives the inner list PtrFrameLayout params: full width, with its height wrapping its
        // content.
        PtrFrameLayout.LayoutParams tLp = new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlvForumListView.getListView().setLayoutParams(tLp);
        llEmptyLayout = (LinearLayout) findViewById(R.id.list_empty);
    }

    @Override
    public void updateView(List<HistoryTopicInfo> result) {
        // refreshComplete runs first on every reply, empty or not, so the pull-to-refresh
        // indicator stops even when nothing arrives; the presenter's error path also comes through
        // here.
        rlvForumListView.refreshComplete();
        // A null or empty result hides the list and shows the empty layout instead.
        if (result == null || result.size() == 0) {
            rlvForumListView.setVisibility(View.GONE);
            llEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            // The presenter passes its own mHistoryList here, so the adapter and the presenter end
            // up holding the same list object.
            mAdapter.setDataList(result);
            rlvForumListView.setVisibility(View.VISIBLE);
            llEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list directly; only rows with a non-empty topic id
        // open the topic view, with null as the third argument.
        final HistoryTopicInfo tInfo = mAdapter.getItem(position);
        if (tInfo != null && StringUtils.notEmpty(tInfo.tid)) {
            ActionUtil.viewTopic(this, tInfo.tid, null);
        }
    }

    @Override
    protected void bbsDestroy() {
        super.bbsDestroy();
        // After the base teardown, the presenter cancels its pending list and clear requests.
        mPresenter.onDestroy();
    }
}
