/*
 * Shows the signed-in user's follow list for one tab in a ListView built in code. onCreate reads
 * the "tab" extra, sets the title and adapter, and loadList fetches the rows with the account
 * cookie. A row's button reaches onClick, which posts the toggle through
 * FollowStatusTextView.sendFollowRequest and on success either removes the row or flips its status
 * in the adapter.
 */
package com.miui.miuibbs.business.myspace.myfollows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The users one follows (tab 0) or one's fans (tab 1), from USER_FOLLOWS; each row's button
 * follows or unfollows through USER_FOLLOW.
 */
public class MyFollowActivity extends SwipeBaseActivity implements MyFollowItemView.OnFollowStatusViewClickListener {
    private static final String TAG = "MyFollowActivity";
    private static final String KEY_USER_FOLLOWS = "Path2/USER_FOLLOWS";

    private int mTab;
    private MyFollowListAdapter mAdapter;

    public static void startActivity(Activity activity, int tab) {
        activity.startActivity(new Intent(activity, MyFollowActivity.class).putExtra("tab", tab));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0; any other value than 0 gets the fans title and the fans
        // handling in onClick.
        mTab = getIntent().getIntExtra("tab", 0);
        ListView listView = new ListView(this);
        setContentView(listView);
        setTitle(mTab == 0 ? R.string.status_follow : R.string.status_fan);
        mAdapter = new MyFollowListAdapter(this, mTab);
        listView.setAdapter(mAdapter);
        loadList();
    }

    private void loadList() {
        Map<String, String> tQuery = new HashMap<>();
        tQuery.put("tab", String.valueOf(mTab));
        // The tab goes to the server as a query, e.g. tab=1 asks for fans; the request carries the
        // account cookie.
        String tUrl = UriUtil.buildUri(ApiManager.getInstance().getPath(KEY_USER_FOLLOWS), tQuery).toString();
        ((BbsApplication) getApplication()).getQueue().add(new CookieRequest(tUrl,
                BbsAccountManager.getInstance().getXiaomiAccountCookie(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MyFollowResult tResult = new Gson().fromJson(response, MyFollowResult.class);
                    // A null reply and malformed JSON both hand null to the adapter.
                    mAdapter.setDataList(tResult != null ? tResult.dataList : null);
                } catch (JsonSyntaxException e) {
                    mAdapter.setDataList(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast; the adapter keeps whatever it already had.
                UiUtil.showToast(R.string.net_work_error);
            }
        }));
    }

    /**
     * On the following tab an unfollowed row leaves the list; on the fans tab the row's status
     * flips.
     */
    @Override
    public void onClick(View view, int status, final long followUid, String type) {
        // The signed-in account's cookie is used and followUid is sent as a decimal string;
        // failures show the network toast inside sendFollowRequest, and onFinished stays the
        // default no-op.
        FollowStatusTextView.sendFollowRequest(((BbsApplication) getApplication()).getQueue(),
                BbsAccountManager.getInstance().getXiaomiAccountCookie(), String.valueOf(followUid), type,
                new FollowStatusTextView.FollowRequestCallback() {
            @Override
            public void onSuccess(StatusInfo statusInfo) {
                // Removing on tab 0 keeps the following list to users still followed; on the fans
                // tab the fan stays and only the row's button changes.
                if (mTab == 0) {
                    mAdapter.removeItem(followUid);
                } else {
                    mAdapter.changeFollowStatus(followUid);
                }
            }
        });
    }
}
