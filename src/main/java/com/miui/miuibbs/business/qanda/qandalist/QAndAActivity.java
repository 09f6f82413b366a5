/*
 * Hosts the question-and-answer screen: a tab strip over a pager with one list fragment per type
 * from FragmentTypeManager, plus a button that opens the ask-question screen. createView inflates
 * and wires the views before bbsCreate builds the pager, so initViewPage can rely on the fields
 * set in initView. Asking a question requires login. Logged-in users go straight to the ask screen
 * and others log in first, and a result from the account-setup screen routes back through
 * onActivityResult. A view intent carrying a page in its URI selects the initial tab.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.base.activity.BBSBaseActivity;
import com.miui.miuibbs.business.qanda.askquestion.AskQuestionActivity;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.qrcode.ScanQrcodeActivity;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;

import java.util.ArrayList;
import java.util.List;

public class QAndAActivity extends BBSBaseActivity {

    private static final String TAG = "QAndAActivity";

    private RelativeLayout rlContainer;

    private TabLayout tabLayout;

    private TextView tvAddInterest;

    private ViewPager viewPager;

    /**
     * Request codes for startActivityForResult; REQUEST_REPLY_POST marks the account-setup round
     * trip that ends by opening the ask screen.
     */
    public static final int REQUEST_REPLY_POST = 1;
    public static final int REQUEST_LOGIN_IN = 2;

    private FloatingActionButton floatingActionButton;

    /**
     * Filled once in initViewPage and shared with the pager adapter, so a position here is the
     * same fragment that the pager shows.
     */
    private List<QAndAFragment> mFragmentList = new ArrayList<QAndAFragment>();

    @Override
    public String getTag() {
        return TAG;
    }


    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        View tRoot = LayoutInflater.from(this).inflate(R.layout.activity_q_and_a, container, false);
        initView(tRoot);
        return tRoot;
    }

    @Override
    protected void bbsCreate(Bundle savedInstanceState) {
        initViewPage();
    }

    @Override
    protected void onClickEmptyLayout() {

    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setTitle(getString(R.string.ask_and_answer));
        customActionBar.showLeftBlackIcon();
    }

    private void initView(View root) {
        rlContainer = (RelativeLayout) root.findViewById(R.id.rlContainer);
        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        tvAddInterest = (TextView) root.findViewById(R.id.tvAddInterest);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        floatingActionButton = (FloatingActionButton) root.findViewById(R.id.floatingActionButton);
        // Logged-in users open the ask screen directly; otherwise login runs first, and on success
        // it continues to the same screen.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BbsAccountManager.getInstance().isLogin()) {
                    jumpAskQuestionActivity();
                } else {
                    BbsAccountManager.getInstance().loginAccount(QAndAActivity.this, new ConfirmAccountTask.SimpleMyInfoCallback(QAndAActivity.this) {
                        @Override
                        public void onResponseSuccess() {
                            jumpAskQuestionActivity();
                        }

                        // Login succeeded but no forum account exists, so the account-setup screen
                        // is opened for a result; onActivityResult then opens the ask screen on
                        // RESULT_OK.
                        @Override
                        public void onNoAccountForForum() {
                            startActivityForResult(new Intent(QAndAActivity.this, AccountSettingActivity.class), REQUEST_REPLY_POST);
                        }
                    });
                    // The click event is counted only on the not-logged-in path.
                    BBSMiStatInterface.recordCountEvent(Analytics.Category.QA, Analytics.Key.POST_CLICK);
                }
            }
        });
    }

    private void jumpAskQuestionActivity() {
        Intent tIntent = new Intent(this, AskQuestionActivity.class);
        startActivity(tIntent);
    }


    private void initViewPage() {
        // Creates one fragment per type in FragmentTypeManager order, so pager position 0 is the
        // "new" list and position 1 is the high-reward list.
        for (FragmentTypeManager.FragmentAttributes fragmentAttributes : FragmentTypeManager.getInstance(getApplicationContext()).getFragmentTypes()) {
            mFragmentList.add(QAndAFragment.newInstance(fragmentAttributes.mFragmentType));
        }

        viewPager.setAdapter(new QAndAFragmentPagerAdapter(getApplicationContext(), getFragmentManager(), mFragmentList));
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hands the action bar's scroll-to-top target to the fragment that is now showing.
                mFragmentList.get(position).setViewCanScrollTop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted to the UI thread's message queue, so tab setup and the initial page change run
        // after the current creation work has finished.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
                // Only a VIEW intent with data selects a page; the page number parsed from the URI
                // becomes the pager index.
                if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
                    // viewPager跳转
                    viewPager.setCurrentItem(FormatUtil.parseInt(UriUtil.parsePageFromUri(getIntent().getData())));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are passed to the base class; OK results carrying REQUEST_LOGIN_IN or an
        // unknown code are ignored.
        if (RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_REPLY_POST:
                jumpAskQuestionActivity();
                break;
            case REQUEST_LOGIN_IN:

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the only code handled. A granted first permission opens the
            // QR-code scanner; otherwise a toast names the denied camera permission.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(QAndAActivity.this, ScanQrcodeActivity.class));
                } else {
                    String permission = getString(R.string.permission_display_camera);
                    UiUtil.showToast(getString(R.string.permission_denied, permission));
                }
                break;
            default:
                break;
        }
    }
}
