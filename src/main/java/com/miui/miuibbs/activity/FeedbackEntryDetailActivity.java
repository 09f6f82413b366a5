/*
 * Lists installed system apps that are also keys in Utils.getInitialSystemPackageMap, and lets the
 * user pick one to file feedback against. A tap maps the package to a feedback forum id and checks
 * the account. When logged in, the feedback composer opens directly. Otherwise the forum id is
 * remembered, LoginActivity is started, and composing resumes in onActivityResult on RESULT_OK.
 * The pending id is saved in the instance state, so the login round trip survives recreation.
 */
package com.miui.miuibbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.bugreport.util.Utils;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Feedback;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;

import java.util.List;

public class FeedbackEntryDetailActivity extends SwipeBaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = FeedbackEntryDetailActivity.class.getSimpleName();

    private ListView mListView;
    private PackageInfoAdapter mListAdapter;
    /**
     * Forum id waiting on the login result. It is set when LoginActivity is started and cleared
     * when any REQUEST_LOGIN result arrives.
     */
    private String mFeedbackForumId;
    private static final String STATE_FEEDBACK_FORUM_ID = "feedback_forum_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, so a login result delivered after recreation still finds the forum id.
        if (savedInstanceState != null) {
            mFeedbackForumId = savedInstanceState.getString(STATE_FEEDBACK_FORUM_ID);
        }
        setContentView(R.layout.activity_feedback_entry_detail);

        setTitle(R.string.software_entry_label);

        mListAdapter = new PackageInfoAdapter(this);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        PackageManager pm = getPackageManager();
        // Flag 0 asks for basic package info only. The list is built once here and is not
        // refreshed while the activity lives.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // Both conditions must hold: the app is a system app and its package name is a key in
            // the initial system package map.
            if (Util.isSystemApp(packageInfo.applicationInfo) &&
                    Utils.getInitialSystemPackageMap().containsKey(packageInfo.packageName)) {
                mListAdapter.add(packageInfo);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FEEDBACK_FORUM_ID, mFeedbackForumId);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case IntentExtra.REQUEST_LOGIN:
            if (resultCode == RESULT_OK) {
                // Only a successful login continues to the composer. The pending id is cleared in
                // every case, so a later result cannot reuse it.
                ActionUtil.composeFeedback(this, mFeedbackForumId);
            }
            mFeedbackForumId = null;
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's PackageInfo for the tapped row.
        String forumId = Feedback.getIdForPackage(
                ((PackageInfo) parent.getItemAtPosition(position)).packageName);
        composeFeedback(forumId);
    }

    private void composeFeedback(final String forumId) {
        BbsAccountManager.getInstance(this).ensureAccount(this, new BbsAccountManager.SimpleAccountCallback(this) {
            @Override
            public void onAccountState(String accountState) {
                // Only the exact state string "login" counts as logged in; any other state sends
                // the user to LoginActivity.
                if (accountState.equals("login")) {
                    ActionUtil.composeFeedback(FeedbackEntryDetailActivity.this, forumId);
                } else {
                    // Stored in a field because onActivityResult runs outside this callback and
                    // has no access to forumId.
                    mFeedbackForumId = forumId;
                    startActivityForResult(
                            new Intent(FeedbackEntryDetailActivity.this, LoginActivity.class),
                            IntentExtra.REQUEST_LOGIN);
                }
            }
        });
    }

    /**
     * Each row shows the package's label and icon, loaded from the package manager on every
     * getView call.
     */
    private static class PackageInfoAdapter extends ArrayAdapter<PackageInfo> {

        public PackageInfoAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup itemView;

            if (convertView != null) {
                itemView = (ViewGroup) convertView;
            } else {
                itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.feedback_entry_app_item, parent, false);
            }

            PackageInfo entry = getItem(position);
            ApplicationInfo appInfo = entry.applicationInfo;
            PackageManager pm = getContext().getPackageManager();
            ((TextView) UiUtil.findViewById(itemView, android.R.id.title)).setText(
                    appInfo.loadLabel(pm));
            ((ImageView) UiUtil.findViewById(itemView, android.R.id.icon)).setImageDrawable(
                    appInfo.loadIcon(pm));

            return itemView;
        }
    }
}
