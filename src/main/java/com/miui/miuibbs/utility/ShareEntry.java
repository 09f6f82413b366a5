/*
 * Builds the list of share targets and launches the one picked. resolveEntry chooses the shared
 * text once and puts a Weibo entry first, whose overridden onClick starts ShareWeiboActivity. It
 * then adds one entry for each activity that answers a text/plain ACTION_SEND, except this app's
 * own, and each of these keeps its component for an explicit intent. recordShare stands apart: it
 * posts the url and type with the account cookies and passes no listeners, so the reply is
 * ignored.
 */
package com.miui.miuibbs.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ShareWeiboActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One share target of the share dialog: an app that takes shared text.
 */
public class ShareEntry {
    private CharSequence mLabel;
    private Drawable mIcon;
    /**
     * Set only by resolveEntry for installed apps; the Weibo entry leaves it null and never reads
     * it because it overrides onClick.
     */
    private ComponentName mComponent;
    private String mTitle;
    private String mText;

    protected ShareEntry(CharSequence label, Drawable icon, String title, String text) {
        mLabel = label;
        mIcon = icon;
        mTitle = title;
        mText = text;
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Opens the target app with the shared text.
     */
    public void onClick(Context context) {
        // The explicit component sends the intent straight to the chosen app instead of resolving
        // it again; the title rides as the subject and the composed text as the body.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setComponent(mComponent)
                .putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, mText);
        context.startActivity(intent);
    }

    /**
     * Weibo first, then one entry per installed app that takes shared text. The text is shareText, or the title
     * followed by url when shareText is empty.
     */
    public static List<ShareEntry> resolveEntry(Context context, final String url, final String title,
                                                final String icon, String shareText) {
        // With an empty shareText, title and url fill the two arguments of format_share_topic; a
        // non-empty shareText is used as is and url is not added.
        String text = TextUtils.isEmpty(shareText)
                ? context.getString(R.string.format_share_topic, title, url) : shareText;
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, the ones
        // startActivity can reach with an implicit intent.
        List<ResolveInfo> infos = pm.queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), PackageManager.MATCH_DEFAULT_ONLY);
        List<ShareEntry> entries = new ArrayList<ShareEntry>();
        // Weibo goes through its SDK in ShareWeiboActivity, with the topic's image when it has one.
        entries.add(new ShareEntry(context.getString(R.string.share_weibo),
                ContextCompat.getDrawable(context, R.drawable.share_weibo), title, text) {
            // The Weibo entry ignores the composed text and passes the raw title, url and icon,
            // which the anonymous class captures from the final parameters.
            @Override
            public void onClick(Context context) {
                context.startActivity(new Intent(context, ShareWeiboActivity.class)
                        .setAction(ShareWeiboActivity.ACTION_SHARE)
                        .putExtra(ShareWeiboActivity.EXTRA_TITLE, title)
                        .putExtra(ShareWeiboActivity.EXTRA_URL, url)
                        .putExtra(ShareWeiboActivity.EXTRA_IMAGE, icon));
            }
        });
        for (ResolveInfo info : infos) {
            // Skips this app's own share activities, so the list never offers sharing back into
            // itself.
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            // Entries keep the order queryIntentActivities returned them in, after the Weibo
            // entry.
            ShareEntry entry = new ShareEntry(info.loadLabel(pm), info.loadIcon(pm), title, text);
            entry.mComponent = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Tells the server that url was shared; type names where (the caller's code for the target).
     */
    public static void recordShare(Context context, String url, String type) {
        Map<String, String> cookies = BbsAccountManager.getInstance(context).getAccountCookie();
        Map<String, String> params = UriUtil.queryBuilder().put("url", url).put("type", type).build();
        // Both listeners are null, so neither success nor failure of the record is reported to
        // anyone.
        String path = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_ON_SHARE)).toString();
        ((BbsApplication) context.getApplicationContext()).getQueue()
                .add(new CookieRequest(Request.Method.POST, path, params, cookies, null, null));
    }
}
