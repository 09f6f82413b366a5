/*
 * Lists the installed system apps plus two fixed entries and starts feedback for the tapped one.
 * onCreate keeps installed packages named in Constants.sSystemPackages, with at most one file
 * explorer appended after the others. It converts them to PackageListEntry items and adds
 * LIVE_TALK and, on the branch taken here, MI_SIM. A tap takes the entry's forum id and passes it
 * to composeFeedback. composeFeedback composes at once for a logged-in user, or logs in through
 * the system or local account with a callback that composes on success.
 */
package com.miui.miuibbs.business.feedback.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.Constants;
import com.miui.miuibbs.utility.PackageListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>FeedbackMoreActivity class.</p>
 */
public class FeedbackMoreActivity extends SwipeBaseActivity implements
        AdapterView.OnItemClickListener {

    public static final String TAG = "FeedbackMoreActivity";
    /**
     * Both file explorer names are held back from the main loop so the list shows only one of
     * them.
     */
    private static final String GLOBAL_FILE_EXPLORER_PACKAGE_NAME = "com.mi.android.globalFileexplorer";
    private static final String CHINESE_FILE_EXPLORER_PACKAGE_NAME = "com.android.fileexplorer";

    private String mFeedbackForumId;

    private PackageInfoAdapter mListAdapter;
    private ListView mListView;

    /** {@inheritDoc} */
    @Override
    public String getTag() {
        return TAG;
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_entry_detail);

        setTitle(R.string.software_entry_label);
        mListAdapter = new PackageInfoAdapter(this);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        final PackageManager pm = getPackageManager();
        // Flag 0 asks for the basic PackageInfo fields only. The packageName field is all this
        // screen filters on.
        final List<PackageInfo> packages = pm.getInstalledPackages(0);

        final ArrayList<PackageInfo> displayPackage = new ArrayList<>();
        PackageInfo tGlobalFileExplorer = null;
        PackageInfo tChineseFileExplorer = null;
        // Kept packages stay in the order PackageManager returned them.
        for (PackageInfo pkg : packages) {
            if (Constants.sSystemPackages.contains(pkg.packageName)) {

                if (GLOBAL_FILE_EXPLORER_PACKAGE_NAME.equals(pkg.packageName)) {
                    tGlobalFileExplorer = pkg;

                } else if (CHINESE_FILE_EXPLORER_PACKAGE_NAME.equals(pkg.packageName)) {
                    tChineseFileExplorer = pkg;

                } else {
                    displayPackage.add(pkg);
                }
            }
        }
        // If both file explorers are installed, the global one is listed and the Chinese one is
        // dropped. Either way it comes after all other system apps.
        if (tGlobalFileExplorer != null) {
            displayPackage.add(tGlobalFileExplorer);
        } else if (tChineseFileExplorer != null) {
            displayPackage.add(tChineseFileExplorer);
        }

        // PackageListEntry.asList returns an ArrayList, so the fixed entries can be appended after
        // the installed apps.
        final ArrayList<PackageListEntry> array = PackageListEntry
                .asList(displayPackage);
        array.add(PackageListEntry.LIVE_TALK);
        if (!"english".equals("mi_market")){
            array.add(PackageListEntry.MI_SIM);
        }

        // The adapter is filled once, after the list is complete, so the ListView sees the final
        // order in one update.
        mListAdapter.addAll(array);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // result of the account setting screen
            case 21:
                if (resultCode == RESULT_OK) {
                    if ("english".equals("mi_market")) {
                        ActionUtil.composeFeedback(this, ForumNode.FID_BUG_REPORT, mFeedbackForumId);
                    }else
                        ActionUtil.composeFeedback(this, mFeedbackForumId);
                }
                mFeedbackForumId = null;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter holds only PackageListEntry items, so this cast matches every row.
        final PackageListEntry info = (PackageListEntry) parent.getItemAtPosition(position);

        composeFeedback(info.getFid());
    }

    /**
     * Unlike the grid screen, the login callbacks here override only onResponseSuccess. Every
     * other login outcome is left to SimpleMyInfoCallback's own handling.
     */
    private void composeFeedback(final String forumId) {
        if (BbsAccountManager.getInstance().isLogin()) {
            if ("english".equals("mi_market")) {
                ActionUtil.composeFeedback(this, ForumNode.FID_BUG_REPORT, forumId);
            }else
                ActionUtil.composeFeedback(this, forumId);
        } else if (BbsAccountManager.getInstance().canLoginSystemAccount()) {
            BbsAccountManager.getInstance().loginSystemAccount(this, new ConfirmAccountTask.SimpleMyInfoCallback(this) {
                @Override
                public void onResponseSuccess() {
                    if ("english".equals("mi_market")) {
                        ActionUtil.composeFeedback(FeedbackMoreActivity.this, ForumNode.FID_BUG_REPORT, forumId);
                    }else
                        ActionUtil.composeFeedback(FeedbackMoreActivity.this, forumId);
                }
            });
        } else {
            BbsAccountManager.getInstance().loginLocalAccount(this, new ConfirmAccountTask.SimpleMyInfoCallback(this) {
                @Override
                public void onResponseSuccess() {
                    if ("english".equals("mi_market")) {
                        ActionUtil.composeFeedback(FeedbackMoreActivity.this, ForumNode.FID_BUG_REPORT, forumId);
                    }else
                        ActionUtil.composeFeedback(FeedbackMoreActivity.this, forumId);
                }
            });
        }
    }

    private static class PackageInfoAdapter extends
            ArrayAdapter<PackageListEntry> {

        public PackageInfoAdapter(Context context) {
            super(context, 0);
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Title and drawable are set on every call, because a recycled row may still show
            // another entry.
            final PackageListEntry info = getItem(position);
            final ViewGroup root;
            if (convertView != null) {
                root = (ViewGroup) convertView;
            } else {
                root = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.feedback_entry_app_item, parent, false);
            }

            UiUtil.findTextViewById(root, android.R.id.title).setText(info.getTitle(getContext()));
            UiUtil.findImageViewById(root, android.R.id.icon).setImageDrawable(
                    info.getDrawable(getContext()));
            return root;
        }
    }
}
