/*
 * Shows a user's profile page, taking the uid either from the data URI of a VIEW intent or from a
 * "uid" extra. After Util.ensureLogin passes, a LoadCookieAsyncTask loads the cookie map. When it
 * completes, a cookie-bearing Volley request asks the user API for that uid. The JSON response is
 * parsed with Gson into a MyInfo, which fills the header and the three counter tiles and is kept
 * for the private-chat action. The cookie must be loaded before the request can go out, and clicks
 * on the tiles open other screens through ActionUtil.
 */
package com.miui.miuibbs.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;

import java.util.Map;

public class HomePageActivity extends SwipeBaseActivity implements View.OnClickListener {

    private String uid;
    private View mInfoView;
    private ImageView mMyAvatar;
    private TextView mMyGroup;
    private RequestQueue queue;
    private View mMyForum;
    private View mMyWealth;
    private View mMyCheckIn;
    private TextView mMyName;
    private TextView mMyCredits;
    private TextView mSignature;
    private TextView mLocation;
    private View mPrivateChat;
    private TextView mMySignInView;
    private TextView mForumValue;
    private TextView mForumTitle;
    private TextView mWealthValue;
    private TextView mWealthTitle;
    private TextView mCheckInValue;
    private TextView mCheckInTitle;
    /**
     * Stays null until the cookie task delivers its result, and getPrizeInfo sends nothing while
     * it is null.
     */
    private Map<String, String> mCookie;
    private LoadCookieAsyncTask mLoadCookieTask;
    /**
     * Stays null until a response has been parsed, and the private-chat click does nothing while
     * it is null.
     */
    private MyInfo info;
    private LinearLayout mMyInfoSummary;
    private RelativeLayout mMyTopic;

    @Override
    public String getTag() {
        return "HomePageActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        setTitle(R.string.title_activity_homepage);
        Intent intent = getIntent();
        // A uid missing from either source leaves the field null, and then no profile request is
        // ever sent.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uid = UriUtil.parseUidFromUri(intent.getData());
        } else {
            uid = intent.getStringExtra("uid");
        }
        // Requests go through the application's shared Volley queue.
        queue = ((BbsApplication) getApplicationContext()).getQueue();
        initView();
        // If login is not confirmed here, onActivityResult loads the cookie once the login result
        // is OK.
        if (Util.ensureLogin(this)) {
            loadCookie();
        }
    }

    private void initView() {
        mMySignInView = (TextView) findViewById(R.id.sign_in);
        mMySignInView.setVisibility(View.GONE);
        mInfoView = findViewById(R.id.my_info);
        mInfoView.setVisibility(View.VISIBLE);

        mMyForum = findViewById(R.id.my_forum);
        mMyForum.setOnClickListener(this);
        findViewById(android.R.id.icon).setVisibility(View.GONE);
        mForumTitle = (TextView) mMyForum.findViewById(R.id.title);
        mForumTitle.setText(R.string.topic);
        mForumValue = (TextView) mMyForum.findViewById(R.id.count);

        mMyWealth = findViewById(R.id.wealth);
        mMyWealth.setOnClickListener(this);
        mWealthTitle = (TextView) mMyWealth.findViewById(R.id.title);
        mWealthTitle.setText(R.string.wealth);
        mWealthValue = (TextView) mMyWealth.findViewById(R.id.count);

        // The view with id favourite_topic is reused as the check-in tile: its title is set to the
        // check-in text, and onClick opens the check-in screen.
        mMyCheckIn = findViewById(R.id.favourite_topic);
        mMyCheckIn.setOnClickListener(this);
        mCheckInTitle = (TextView) mMyCheckIn.findViewById(R.id.title);
        mCheckInTitle.setText(R.string.check_in);
        mCheckInValue = (TextView) mMyCheckIn.findViewById(R.id.count);

        mMyAvatar = (ImageView) findViewById(R.id.avatar);
        mMyName = (TextView) findViewById(R.id.name);
        mMyCredits = (TextView) findViewById(R.id.credits);
        mMyGroup = (TextView) findViewById(R.id.group_name);
        mSignature = (TextView) findViewById(R.id.content1);
        mLocation = (TextView) findViewById(R.id.content2);
        // The title3 view acts as the private-chat entry. updateView makes it visible once profile
        // data has arrived.
        mPrivateChat = findViewById(R.id.title3);
        mPrivateChat.setOnClickListener(this);

        mMyInfoSummary = (LinearLayout) findViewById(R.id.my_forum_info);
        mMyTopic = (RelativeLayout) findViewById(R.id.my_topic);
        if ("default channel".equals("english")) {
            mMyInfoSummary.setVisibility(View.GONE);
            mMyTopic.setVisibility(View.VISIBLE);
            mMyTopic.setOnClickListener(this);
        }
    }

    private void loadCookie() {
        // No new task is started while Util.isAsyncTaskAvailable accepts the current one.
        if (Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            return;
        }
        mLoadCookieTask = new LoadCookieAsyncTask() {
            @Override
            protected void onPostExecute(Object object) {
                // Drops the result if the task was cancelled or the activity is no longer usable,
                // so views are not touched afterwards.
                if (isCancelled() || !Util.isActivityAvailable(HomePageActivity.this)) {
                    return;
                }
                // The task result is treated as the cookie map, and only then is the profile
                // request made.
                mCookie = (Map<String, String>) object;
                getPrizeInfo();
            }
        };
        mLoadCookieTask.execute(this);
    }

    private void getPrizeInfo() {
        // Both the cookie and the uid are needed; without either, the method returns silently and
        // nothing is shown.
        if (mCookie == null || uid == null) {
            return;
        }
        Map<String, String> params = UriUtil.queryBuilder().put("uid", uid).build();

        // The URL is built from the KEY_USER API path plus a uid query parameter. The error
        // listener is null, so a failed request produces no callback here.
        CookieRequest request = new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_USER), params).toString(), mCookie, myInfoListener, null);
        queue.add(request);
    }

    private Response.Listener<String> myInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // An empty body is ignored. Malformed JSON shows a failure toast and closes the
            // screen.
            if (!TextUtils.isEmpty(response)) {
                try {
                    info = new Gson().fromJson(response, MyInfo.class);
                    updateView(info);
                } catch (JsonParseException e) {
                    UiUtil.showToast(HomePageActivity.this, R.string.message_homepage_failed);
                    finish();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A null map leaves every view as it is.
     */
    private void updateView(MyInfo map) {
        if (map != null) {
            mMyName.setText(map.getUsername());
            mMyCredits.setText(getString(R.string.my_credits, map.getCredits()));
            UiUtil.loadUserAvater(mMyAvatar, map.getUid());
            mForumValue.setText(map.getThreads());
            mWealthValue.setText(map.getExtcredits7());
            mCheckInValue.setText(map.getLxtime());
            mMyGroup.setText(map.getGroup());
            // An empty bio is replaced by the placeholder text.
            mSignature.setText(TextUtils.isEmpty(map.getBio()) ? getString(R.string.message_empty_homepage) : map.getBio());
            if ("default channel".equals("english")) {
                String location = FormatUtil.formatLocation(
                        map.getResidence(),
                        map.getCity(),
                        map.getNationality());
                mLocation.setText(TextUtils.isEmpty(location) ? getString(R.string.message_empty_homepage) : location);
                setTitle(TextUtils.isEmpty(map.getUsername()) ? getString(R.string.title_activity_homepage) : getString(R.string.title_his_space,map.getUsername()));
            } else {
                // The location is built from the province, city and district fields, and an empty
                // result is replaced by the placeholder text.
                String location = FormatUtil.formatLocation(
                        map.getResideProvince(),
                        map.getResideCity(),
                        map.getResideDist());
                mLocation.setText(TextUtils.isEmpty(location) ? getString(R.string.message_empty_homepage) : location);
            }
            mPrivateChat.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login the cookie is loaded and the profile request follows. Any other
        // result closes the screen.
        switch (requestCode) {
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    loadCookie();
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the topic row and the forum tile open the forum lists for the uid shown on this
            // page.
            case R.id.my_topic:
            case R.id.my_forum:
                ActionUtil.viewHisForum(this, uid);
                break;
            case R.id.wealth:
                ActionUtil.viewCreditMarket(this);
                break;
            case R.id.favourite_topic:
                ActionUtil.viewCheckIn(this);
                break;
            case R.id.title3:
                // The username and uid come from the parsed profile, so this does nothing before a
                // response has arrived.
                if (info != null) {
                    ActionUtil.startConversation(this, info.getUsername(), info.getUid());
                }
                break;
        }
    }
}
