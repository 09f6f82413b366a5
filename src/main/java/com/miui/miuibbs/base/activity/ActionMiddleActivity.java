/*
 * Routes deep-link Uris. It reads the Uri from the launching Intent and starts the main tab screen
 * underneath when needed. It then either hands a wrapped URL to an external browser or, for
 * "app/needLogin/..." paths, makes sure the user is logged in before opening the matching screen.
 * The Uri is kept in mUri and read by every open method, so onCreate must set it before openPage
 * runs. Login can finish through a callback or through AccountSettingActivity and
 * onActivityResult. Both routes end in loginFinish, which retries the same flow or closes this
 * screen.
 */
package com.miui.miuibbs.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.activity.WelcomeActivity;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.qanda.askquestion.AskQuestionActivity;
import com.miui.miuibbs.myspace.CheckInActivity;
import com.miui.miuibbs.myspace.CreditsMarketActivity;
import com.miui.miuibbs.myspace.HomePageActivity;
import com.miui.miuibbs.myspace.MissionInfoActivity;
import com.miui.miuibbs.myspace.MyForumActivity;
import com.miui.miuibbs.myspace.MyInfoActivity;
import com.miui.miuibbs.myspace.MyMissionActivity;
import com.miui.miuibbs.myspace.MyPrizeActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.PrivacyAgreementUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;

/**
 * 处理需要登录的页面跳转：未登录时先登录，再根据Uri打开对应页面
 */
public class ActionMiddleActivity extends Activity {

    private static final String TAG = ActionMiddleActivity.class.getSimpleName();

    /**
     * Request code used to recognise the result from AccountSettingActivity in onActivityResult.
     */
    private static final int REQUEST_LOGIN_CODE = 1000;

    /**
     * Every routed path starts with this prefix, so the check-in path, for example, is
     * "app/needLogin/checkIn".
     */
    private static final String NEED_LOGIN_PREFIX = "app/needLogin";

    private static final String PATH_POST_QA = NEED_LOGIN_PREFIX + "/postQA";
    private static final int ID_POST_QA = 0;

    private static final String PATH_FEEDBACK_DETAIL = NEED_LOGIN_PREFIX + "/feedback/detail";
    private static final int ID_FEEDBACK_DETAIL = 1;

    private static final String PATH_CIRCLE_MANAGER_MY = NEED_LOGIN_PREFIX + "/circleManager/my";
    private static final int ID_CIRCLE_MANAGER_MY = 2;

    private static final String PATH_MY_FORUM = NEED_LOGIN_PREFIX + "/myForum";
    private static final int ID_MY_FORUM = 3;

    private static final String PATH_MISSION_DETAIL = NEED_LOGIN_PREFIX + "/myMission/detail";
    private static final int ID_MISSION_DETAIL = 4;

    private static final String PATH_POST_COMMON = NEED_LOGIN_PREFIX + "/post/common";
    private static final int ID_POST_COMMON = 5;

    private static final String PATH_CREDIT_MARKET = NEED_LOGIN_PREFIX + "/creditMarket";
    private static final int ID_CREDIT_MARKET = 6;

    private static final String PATH_MY_PRIZE = NEED_LOGIN_PREFIX + "/myPrize";
    private static final int ID_MY_PRIZE = 7;

    private static final String PATH_MY_MISSION = NEED_LOGIN_PREFIX + "/myMission";
    private static final int ID_MY_MISSION = 8;

    private static final String PATH_CHECK_IN = NEED_LOGIN_PREFIX + "/checkIn";
    private static final int ID_CHECK_IN = 9;

    private static final String PATH_HOME_PAGE = NEED_LOGIN_PREFIX + "/homePage";
    private static final int ID_HOME_PAGE = 10;

    private static final String PATH_MY_INFO = NEED_LOGIN_PREFIX + "/myInfo";
    private static final int ID_MY_INFO = 11;

    /**
     * match returns the ID registered for a host and path pair, or NO_MATCH (-1) otherwise. A -1
     * falls into the default case of openNeedLoginActivity, which opens nothing and only finishes.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("www.forum.example", PATH_POST_QA, ID_POST_QA);
        sUriMatcher.addURI("www.forum.example", PATH_FEEDBACK_DETAIL, ID_FEEDBACK_DETAIL);
        // Feedback detail is registered under a second host as well, so both hosts map to
        // ID_FEEDBACK_DETAIL; every other path matches only on the first host.
        sUriMatcher.addURI("www.bbs.example", PATH_FEEDBACK_DETAIL, ID_FEEDBACK_DETAIL);
        sUriMatcher.addURI("www.forum.example", PATH_CIRCLE_MANAGER_MY, ID_CIRCLE_MANAGER_MY);
        sUriMatcher.addURI("www.forum.example", PATH_MY_FORUM, ID_MY_FORUM);
        sUriMatcher.addURI("www.forum.example", PATH_MISSION_DETAIL, ID_MISSION_DETAIL);
        sUriMatcher.addURI("www.forum.example", PATH_POST_COMMON, ID_POST_COMMON);
        sUriMatcher.addURI("www.forum.example", PATH_CREDIT_MARKET, ID_CREDIT_MARKET);
        sUriMatcher.addURI("www.forum.example", PATH_MY_PRIZE, ID_MY_PRIZE);
        sUriMatcher.addURI("www.forum.example", PATH_MY_MISSION, ID_MY_MISSION);
        sUriMatcher.addURI("www.forum.example", PATH_CHECK_IN, ID_CHECK_IN);
        sUriMatcher.addURI("www.forum.example", PATH_HOME_PAGE, ID_HOME_PAGE);
        sUriMatcher.addURI("www.forum.example", PATH_MY_INFO, ID_MY_INFO);
    }
    /**
     * Deep-link Uri from the launching Intent. It stays null when there is no Intent or the Intent
     * carries no data.
     */
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐私条款还未同意时，先跳转到隐私条款页面
        if (PrivacyAgreementUtil.needPrivacyAgreement()) {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeIntent);
            finish();
        } else {
            Intent tIntent = getIntent();
            if (tIntent != null) {
                mUri = tIntent.getData();
            }
            // Without a Uri there is nothing to route, so openPage is skipped.
            if (mUri != null) {
                openPage();
            }
        }
    }

    private void openPage() {
        // Unless the Uri asks to go back to its source, BbsActivity is started when no instance
        // exists. Because it is launched first, it sits beneath the target screen that is started
        // next.
        boolean tIsBackFromUri = UriUtil.parseBackFromUri(mUri);
        if (!tIsBackFromUri && !BbsApplication.getContext().isBbsActivityExist()) {
            Intent tIntent = new Intent(this, BbsActivity.class);
            startActivity(tIntent);
        }
        String tUriString = mUri.toString();
        // This is a plain substring test: any Uri containing "force/openBrowser" anywhere goes to
        // the browser path regardless of host, and all others take the login path.
        if (StringUtils.notEmpty(tUriString) && tUriString.contains("force/openBrowser")) {
            openBrowser();
        } else {
            openNeedLoginPage();
        }
    }

    /**
     * 打开三方的浏览器页面
     */
    private void openBrowser() {
        // The target URL is carried as a parameter of the deep link; when it is empty this method
        // does nothing.
        String tUrl = UriUtil.parseUrlFromUriParams(mUri);
        if (!StringUtils.isEmpty(tUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tUrl));
                // First checks that some app can view the URL at all; if none can, a toast is
                // shown and the method returns.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Next it tries the stock browser component by explicit class name. If that does
                // not resolve, it falls back to a chooser built from the same intent.
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.select_browser)));
                }
            } catch (Exception pE) {
                // Launch failures are sent to the error report log instead of propagating, and
                // finish() still runs after the catch.
                LogUtils.errorReport(TAG, "ActionMiddleActivity.open_browser",
                        null, null, pE.toString());
            }
            finish();
        }
    }

    private void openNeedLoginPage() {
        // When already logged in, the target screen opens straight away. Otherwise login starts,
        // and the callbacks below decide what follows.
        if (BbsAccountManager.getInstance().isLogin()) {
            openNeedLoginActivity();
        } else {
            BbsAccountManager.getInstance().loginAccount(ActionMiddleActivity.this, new ConfirmAccountTask.SimpleMyInfoCallback(ActionMiddleActivity.this) {
                @Override
                public void onResponseSuccess() {
                    openNeedLoginActivity();
                }

                @Override
                public void onNoAccountForForum() {
                    // The no-account-for-forum callback opens AccountSettingActivity for a result,
                    // unless this screen is already finishing. The result comes back through
                    // onActivityResult.
                    if (!isFinishing()) {
                        Intent intent = new Intent(ActionMiddleActivity.this, AccountSettingActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN_CODE);
                    }
                }

                @Override
                public void onLoginFailed(String pFailedDesc) {
                    // Keeps the parent callback's failure handling, then lets loginFinish either
                    // retry (if a login has happened since) or close this screen.
                    super.onLoginFailed(pFailedDesc);
                    loginFinish();
                }
            });
        }
    }

    private void openNeedLoginActivity() {

        // Dispatches on the matched ID. finish() runs after every case, including no match, so
        // this screen never stays beneath the opened page.
        switch (sUriMatcher.match(mUri)) {
            case ID_POST_QA:
                openAskQuestionActivity();
                break;
            case ID_FEEDBACK_DETAIL:
                openFeedbackDetailActivity();
                break;
            case ID_CIRCLE_MANAGER_MY:
                openCircleManagerActivity();
                break;
            case ID_MY_FORUM:
                openMyForumActivity();
                break;
            case ID_MISSION_DETAIL:
                openMyMissionDetailActivity();
                break;
            case ID_POST_COMMON:
                openComposeTopicActivity();
                break;
            case ID_CREDIT_MARKET:
                openCreditsMarketActivity();
                break;
            case ID_MY_PRIZE:
                openMyPrizeActivity();
                break;
            case ID_MY_MISSION:
                openMyMissionActivity();
                break;
            case ID_CHECK_IN:
                openCheckInActivity();
                break;
            case ID_HOME_PAGE:
                openHomePageActivity();
                break;
            case ID_MY_INFO:
                openMyInfoActivity();
                break;
            default:
                break;
        }
        finish();
    }

    private void openAskQuestionActivity() {
        Intent tIntent = new Intent(this, AskQuestionActivity.class);
        startActivity(tIntent);
    }

    private void openFeedbackDetailActivity() {
        // The forum id and type id both come from Uri parameters and are passed on to the feedback
        // composer unchanged.
        String tFid = UriUtil.parseFidFromUriParams(mUri);
        String tTypeId = UriUtil.parseTypeIdFromUriParams(mUri);
        ActionUtil.composeFeedback(this, tFid, tTypeId);
    }

    private void openCircleManagerActivity() {
        Intent tIntent = new Intent(this, CircleManagerActivity.class);
        tIntent.putExtra("is_my_circle", true);
        startActivity(tIntent);
    }

    private void openMyForumActivity() {
        String tPage = UriUtil.parsePageFromUri(mUri);
        Intent tIntent = new Intent(this, MyForumActivity.class);
        // The page parameter arrives as text and is converted with FormatUtil.parseInt before
        // being stored as an int extra.
        tIntent.putExtra("page", FormatUtil.parseInt(tPage));
        startActivity(tIntent);
    }

    private void openMyMissionDetailActivity() {
        String tMissionID = UriUtil.parseIdFromUriParams(mUri);
        Intent tIntent = new Intent(this, MissionInfoActivity.class);
        // The mission id is passed as the raw string read from the Uri, not converted to a number.
        tIntent.putExtra("missionId", tMissionID);
        startActivity(tIntent);
    }

    private void openComposeTopicActivity() {
        String tFid = UriUtil.parseFidFromUriParams(mUri);
        String tTypeId = UriUtil.parseTypeIdFromUriParams(mUri);
        ComposeTopicActivity.startTargetActivity(this, tFid, tTypeId);
    }

    private void openCreditsMarketActivity() {
        Intent tIntent = new Intent(this, CreditsMarketActivity.class);
        startActivity(tIntent);
    }

    private void openMyPrizeActivity() {
        Intent tIntent = new Intent(this, MyPrizeActivity.class);
        startActivity(tIntent);
    }

    private void openMyMissionActivity() {
        Intent tIntent = new Intent(this, MyMissionActivity.class);
        startActivity(tIntent);
    }

    private void openCheckInActivity() {
        Intent tIntent = new Intent(this, CheckInActivity.class);
        startActivity(tIntent);
    }

    private void openHomePageActivity() {
        // The user id is read from the Uri and handed to HomePageActivity as the string extra
        // "uid".
        String tUid = UriUtil.parseUidFromUri(mUri);
        Intent tIntent = new Intent(this, HomePageActivity.class);
        tIntent.putExtra("uid", tUid);
        startActivity(tIntent);

    }

    private void openMyInfoActivity() {
        Intent tIntent = new Intent(this, MyInfoActivity.class);
        startActivity(tIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled here. The outcome is judged by the current login
        // state, not by resultCode, so backing out of the settings screen also ends in
        // loginFinish.
        if (requestCode == REQUEST_LOGIN_CODE) {
            loginFinish();
        }
    }

    /**
     * Shared end point of both login routes. A logged-in user re-enters openNeedLoginPage, which
     * now takes the logged-in branch and opens the target; otherwise the screen closes.
     */
    private void loginFinish() {
        if (BbsAccountManager.getInstance().isLogin()) {
            openNeedLoginPage();
        } else {
            finish();
        }
    }
}
