/*
 * After login, requests the current user's record with the cookie, parses the whole reply as
 * MyInfo and fills the profile fields. A parse failure shows a toast. Unlike CheckInRecordActivity
 * and CreditsMarketActivity, this reply is read directly as MyInfo and not through a BaseResponse
 * envelope.
 */
package com.miui.miuibbs.myspace;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.Util;

/**
 * The signed-in user's profile: avatar, name, group, credits, wealth, signature and location,
 * fetched from the user API with the login cookie.
 */
public class MyInfoActivity extends LoginCookieActivity {

    private ImageView mAvatar;
    private TextView mName;
    private TextView mGroup;
    private TextView mCredits;
    private TextView mWealth;
    private TextView mSignature;
    private TextView mLocation;

    private Response.Listener<String> mMyInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A blank reply is ignored silently; only a JSON parse error reports the failure to
            // the user.
            if (!TextUtils.isEmpty(response)) {
                try {
                    updateView(new Gson().fromJson(response, MyInfo.class));
                } catch (JsonParseException e) {
                    UiUtil.showToast(MyInfoActivity.this, R.string.message_homepage_failed);
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public String getTag() {
        return "MyInfoActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        setTitle(R.string.title_activity_my_info);

        mAvatar = (ImageView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mGroup = (TextView) findViewById(R.id.group_name);
        mCredits = (TextView) findViewById(R.id.credits);
        mWealth = (TextView) findViewById(R.id.wealth);
        mSignature = (TextView) findViewById(R.id.content1);
        mLocation = (TextView) findViewById(R.id.content2);

        if (Util.ensureLogin(this)) {
            loadCookie();
        }
    }

    @Override
    protected void onCookieLoaded() {
        // Without a uid the user API answers for the cookie's own user.
        queue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_USER)).toString(),
                mCookie, mMyInfoListener, null));
    }

    private void updateView(MyInfo info) {
        // Guards a reply that parses to null, such as the JSON literal null.
        if (info == null) {
            return;
        }
        // The avatar is loaded from the uid, not from an image address in the reply.
        UiUtil.loadUserAvater(mAvatar, info.getUid());
        mName.setText(info.getUsername());
        mGroup.setText(info.getGroup());
        mCredits.setText(getString(R.string.my_credits, info.getCredits()));
        // The wealth label shows extcredits7 as given.
        mWealth.setText(info.getExtcredits7());
        // An empty or null bio shows the empty-homepage message instead of a blank line.
        mSignature.setText(TextUtils.isEmpty(info.getBio()) ? getString(R.string.message_empty_homepage) : info.getBio());
        // Each missing part is passed as "" so formatLocation never gets null. If the formatted
        // result is empty, the same empty-homepage message as for the bio is shown.
        String location = FormatUtil.formatLocation(
                TextUtils.isEmpty(info.getResideProvince()) ? "" : info.getResideProvince(),
                TextUtils.isEmpty(info.getResideCity()) ? "" : info.getResideCity(),
                TextUtils.isEmpty(info.getResideDist()) ? "" : info.getResideDist());
        mLocation.setText(TextUtils.isEmpty(location) ? getString(R.string.message_empty_homepage) : location);
    }
}
