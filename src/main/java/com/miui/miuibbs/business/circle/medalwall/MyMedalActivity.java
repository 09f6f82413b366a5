/*
 * Shows the signed-in user's medals in a list whose header and footer views hold the medal tables.
 * onCreate builds the views, then starts a MedalWallRequest with this activity as its callback. A
 * successful response fills the header and footer and then binds item clicks, and each click opens
 * a dialog for the tapped medal. As the list scrolls, the action bar's translucency switches it
 * between light and dark styling. The failure callbacks do nothing.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.business.maintab.CustomActionBar;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.RefreshListView;

public class MyMedalActivity extends SwipeBaseActivity implements
        MedalWallRequest.ResponseCallback {

    public static final String TAG = MyMedalActivity.class.getSimpleName();

    private CustomActionBar mActionBar;

    private RefreshListView lvMedal;

    private MedalWallAdapter mListAdapter;

    private MedalWallRequest mMedalWallRequest;

    private MedalHeaderView medalHeaderView;

    private MedalFooterView medalFooterView;

    private MedalTableLayout mPersonalMedalTableLayout;

    /**
     * Tracks which styling is applied, so the translucency listener restyles only when the
     * threshold is crossed, not on every scroll step.
     */
    private boolean mStatusTextColorIsWhite = true;

    private PersonalMedalDialog mDialog;

    /**
     * Set in onDestroy so that a response arriving after the activity is gone is dropped instead
     * of touching destroyed views.
     */
    private boolean mDestroyed;

    @Override
    public String getTag() {
        return TAG;
    }

    private void initActionBar() {
        mActionBar = (CustomActionBar) findViewById(R.id.vActionBar);
        mActionBar.setLeftIcon(R.drawable.action_bar_back_white);
        mActionBar.setLeftTitle(R.string.my_medal);
        mActionBar.setLeftTitleColor(R.color.white);
        mActionBar.setNeedTranslucent();

        mActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_my_medal);

        setFitsSystemWindows(false);
        initActionBar();

        lvMedal = (RefreshListView) findViewById(R.id.lvMedal);
        lvMedal.setDividerHeight(0);
        lvMedal.setBackgroundDrawable(null);
        lvMedal.setRefreshable(false);

        mListAdapter = new MedalWallAdapter(this);
        lvMedal.getRefreshableView().setAdapter(mListAdapter);

        medalHeaderView = (MedalHeaderView) LayoutInflater.from(MyMedalActivity.this).inflate(R.layout.medal_header_view, null, false);
        medalFooterView = (MedalFooterView) LayoutInflater.from(MyMedalActivity.this).inflate(R.layout.medal_footer_view, null, false);
        lvMedal.getRefreshableView().addHeaderView(medalHeaderView);
        lvMedal.getRefreshableView().addFooterView(medalFooterView);

        // The medal table lives inside the header, so it is looked up from the header view rather
        // than from the activity.
        mPersonalMedalTableLayout = (MedalTableLayout) medalHeaderView.findViewById(R.id.medalTableLayout);

        mDialog = new PersonalMedalDialog(MyMedalActivity.this, R.style.PersonalMedalDialogStyle);

        lvMedal.setTransView(mActionBar);
        lvMedal.setTransViewWhenPullDown(mActionBar);
        lvMedal.setTranslucentChangedListener(new RefreshListView.TranslucentChangedListener() {
            @Override
            public void onTranslucentChanged(int transAlpha) {
                // Above alpha 200 the bar gets dark status icons, a bottom line, and a dark back
                // icon and title, and at 200 or below it returns to the white style. For example,
                // alpha rising through 150, 210 and 230 restyles once at 210 and does nothing at
                // 230, because the flag is already false.
                if (transAlpha > 200 && mStatusTextColorIsWhite) {
                    mStatusTextColorIsWhite = false;
                    UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
                    mActionBar.setBottomLineVisible(true);
                    mActionBar.setLeftIcon(R.drawable.left_array_normal);
                    mActionBar.setLeftTitleColor(R.color.color_black_60);

                } else if (transAlpha <= 200 && !mStatusTextColorIsWhite) {
                    mStatusTextColorIsWhite = true;
                    UiUtil.setMiuiStatusBarLightMode(getWindow(), false);
                    mActionBar.setBottomLineVisible(false);
                    mActionBar.setLeftIcon(R.drawable.action_bar_back_white);
                    mActionBar.setLeftTitleColor(R.color.white);
                }
            }
        });
    }

    private void initRequest() {
        // The request only needs the application context, from which it takes the shared queue.
        mMedalWallRequest = new MedalWallRequest(getApplicationContext());
        mMedalWallRequest.setResponseCallback(MyMedalActivity.this);
        // Must follow setResponseCallback, as the response and error handlers call the callback
        // directly.
        mMedalWallRequest.ensureCookie();
    }

    private void initListener() {
        //图标点击时展现对应的动效和提示信息
        mPersonalMedalTableLayout.setOnClickWealthTableItemListener(new MedalTableRow.OnClickMedalTableItemListener() {
           @Override
           public void OnClickMedalTableItem(View v, Medal medal) {
               showAnimation(medal);
           }
        });
    }

    private void showAnimation(Medal medal) {

        if (medal != null) {
            // The dialog reads the medal only when it is shown, so the medal is set before show.
            mDialog.setMedal(medal);
            mDialog.show();
        }
    }

    private void changeGridView(MedalWall medalWall) {
        if (medalWall != null) {
            medalHeaderView.updateMedalTableLayout(medalWall);
            // The footer receives only the smedal part of the wall, while the header takes the
            // whole wall.
            medalFooterView.updateMedalTableLayout(medalWall.smedal);
        }

        //必须在上面的语句执行后，绑定点击事件
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initRequest();
    }

    private void dealResponse(MedalWall medalWall) {
        if (medalWall != null) {
            changeGridView(medalWall);
        }
    }

    @Override
    public void onResponseSuccess(MedalWall medalWall) {
        if (mDestroyed) {
            return;
        }
        dealResponse(medalWall);
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResponseFail(String errMsg) {

    }

    @Override
    public void onNetWorkNotAvailable() {

    }
}
