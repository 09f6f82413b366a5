/*
 * Static helpers that turn user actions into Android intents and network requests: opening topics,
 * forums, posts and links, composing and replying, picking and viewing images, downloads, sharing,
 * copying, and posting reports. Links go through viewUrl. It first tries to map a forum address
 * onto the in-app screens (resolveUri), then to an activity from a listed package
 * (resolvePackage), and only then falls back to the built-in web view or the system browser.
 * Screens reached through link routing are started by startWithMainPage, which can put the main
 * page beneath the target in a new task. Report and app-action requests go on the application's
 * Volley queue with the caller's cookies.
 */
package com.miui.miuibbs.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.DownloadService;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.activity.CommonWebViewActivity;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.activity.ImageViewActivity;
import com.miui.miuibbs.activity.MiddlewareActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.constant.UriConstant;
import com.miui.miuibbs.myspace.CheckInActivity;
import com.miui.miuibbs.myspace.CreditsMarketActivity;
import com.miui.miuibbs.myspace.HisForumActivity;
import com.miui.miuibbs.myspace.HomePageActivity;
import com.miui.miuibbs.myspace.MissionInfoActivity;
import com.miui.miuibbs.myspace.MyForumActivity;
import com.miui.miuibbs.myspace.MyMissionActivity;
import com.miui.miuibbs.myspace.MyPrizeActivity;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.search.view.SearchActivity;
import com.miui.miuibbs.ui.ImagePickerActivity;
import com.miui.miuibbs.utility.AdManager;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.ShareEntry;
import com.miui.miuibbs.utility.ShareMoreEntry;
import com.miui.miuibbs.widget.AlertDialog;
import com.miui.miuibbs.widget.ShareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionUtil {

    /**
     * viewMyForum sends 0 and viewMyFavorite sends 3 as the "page" extra of MyForumActivity.
     */
    private static final int PAGE_MY_FORUM = 0;
    private static final int PAGE_MY_FAVORITE = 3;

    /**
     * Sent as the "status" form field by reportAppAction.
     */
    private static final String STATUS_INSTALL_APP = "1";
    private static final String STATUS_START_APP = "2";

    /**
     * Packages whose activities resolvePackage may hand a link to; any other app that claims the
     * URL is skipped. The list holds six package names, this app's own first, filled by an
     * anonymous subclass initializer.
     */
    private static final List<String> ACTION_PACKAGES = new ArrayList<String>() {
        {
            add("com.miui.miuibbs");
            add("com.android.thememanager");
            add("com.xiaomi.market");
            add("com.miui.securityadd");
            add("com.xiaomi.pass");
            add("com.xiaomi.gamecenter");
        }
    };

    /**
     * Public entry points pass no flags, so the forum screen starts in the caller's task without
     * the main page beneath it.
     */
    public static void viewTopic(Context context, String tid, Bundle bundle) {
        viewTopic(context, tid, bundle, 0);
    }

    /**
     * The flag-taking variants are private and reached from resolveUri, which forwards the flags
     * given to viewUrl.
     */
    private static void viewTopic(Context context, String tid, Bundle bundle, int intentFlags) {
        startForumView(context, new Intent(context, ForumViewActivity.class).setAction("show_topic")
                .putExtra("tid", tid), intentFlags, bundle);
    }

    public static void viewForum(Context context, String forum, Bundle bundle) {
        viewForum(context, forum, bundle, 0);
    }

    private static void viewForum(Context context, String forum, Bundle bundle, int intentFlags) {
        startForumView(context, new Intent(context, ForumViewActivity.class).setAction("show_topic_list")
                .putExtra("fid", forum), intentFlags, bundle);
    }

    public static void viewPost(Context context, String tid, String pid, Bundle bundle) {
        viewPost(context, tid, pid, bundle, 0);
    }

    /**
     * resolveUri calls this only when the link yields both a tid and a pid.
     */
    private static void viewPost(Context context, String tid, String pid, Bundle bundle, int intentFlags) {
        startForumView(context, new Intent(context, ForumViewActivity.class).setAction("show_post")
                .putExtra("pid", pid).putExtra("tid", tid), intentFlags, bundle);
    }

    /**
     * Starts a forum screen with the caller's flag; with FLAG_ACTIVITY_NEW_TASK the main page
     * starts beneath it, as startWithMainPage does for the other links.
     */
    private static void startForumView(Context context, Intent intent, int intentFlags, Bundle bundle) {
        // setFlags replaces any flags already on the intent, so intentFlags is the complete set.
        intent.setFlags(intentFlags);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startWithMainPage(context, intent, (intentFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0, bundle);
    }

    public static boolean viewUrl(Context context, String url) {
        return viewUrl(context, url, 0);
    }

    /**
     * Defaults to the built-in browser and no bundle; viewUrl then supplies a bundle whose
     * show_ad_activity extra is NOT_SHOW_POP_ADV.
     */
    public static boolean viewUrl(Context context, String url, int intentFlags) {
        return viewUrl(context, url, intentFlags, true, null);
    }

    /**
     * isQRcode only has an effect together with the channel check inside viewUrl.
     */
    public static boolean viewUrl(Context context, String url, int intentFlags, boolean isQRcode) {
        return viewUrl(context, url, intentFlags, true, isQRcode, null);
    }

    /**
     * Opens the text of a QR code, scanned or read from a picture: a web address through the URL
     * routing, other text in a message dialog whose buttons call onClose; no text says "No data".
     * Returns false only when the dialog shows.
     */
    public static boolean viewQRcode(Context context, String text, DialogInterface.OnClickListener onClose) {
        // Empty covers both null and "", so an empty scan gives a toast and still returns true.
        if (TextUtils.isEmpty(text)) {
            UiUtil.showToast(context, R.string.no_data);
        } else if (URLUtil.isNetworkUrl(text.trim())) {
            // The result of viewUrl is ignored here, so viewQRcode returns true for any network
            // URL, whoever ends up opening it.
            viewUrl(context, text.trim(), 0, true);
        } else {
            // Both buttons share onClose; the listener can tell them apart only by its which
            // argument.
            UiUtil.showMessageDialog(context, context.getString(R.string.qrcode), text.trim(), android.R.string.ok,
                    onClose, android.R.string.cancel, onClose);
            return false;
        }
        return true;
    }

    /**
     * Plain links pass isQRcode as false.
     */
    public static boolean viewUrl(Context context, String url, int intentFlags, boolean useBuildInBrowser, Bundle bundle) {
        return viewUrl(context, url, intentFlags, useBuildInBrowser, false, bundle);
    }

    /**
     * Routing order: resolveUri maps forum addresses onto in-app screens; if it declines,
     * resolvePackage looks for an activity from ACTION_PACKAGES; if that fails too, the link opens
     * in CommonWebViewActivity or, with useBuildInBrowser false, in any app handling ACTION_VIEW.
     * Example: a forum.php link with a tid opens the topic screen and returns true; an unrelated
     * page with no listed app opens in the web view. The result is false only when nothing took
     * the link and the caller is itself a CommonWebViewActivity.
     */
    public static boolean viewUrl(Context context, String url, int intentFlags, boolean useBuildInBrowser, boolean isQRcode,
            Bundle bundle) {
        boolean result = true;
        Uri uri = UriUtil.parseUrl(url);
        // A missing bundle is replaced, so every route below gets a non-null bundle carrying the
        // show_ad_activity extra; a caller's own bundle is used as given.
        if (null == bundle) {
            bundle = new Bundle();
            bundle.putString("show_ad_activity", "NOT_SHOW_POP_ADV");
        }
        // resolveUri runs only when the QR and attachment tests are both false, and it starts the
        // screen itself on success; the block below runs only when no forum screen was opened.
        if ((isQRcode && "default channel".equals("english")) || isAttachment(url)
                || !resolveUri(context, uri, intentFlags, bundle)) {
            // The same two tests gate resolvePackage, so a link that skipped in-app routing also
            // skips the listed apps.
            if ((!isQRcode || !"default channel".equals("english")) && !isAttachment(url)
                    && resolvePackage(context, uri, intentFlags, bundle)) {
                // opened by a matching app
            } else if (context instanceof CommonWebViewActivity) {
                // Nothing is started here; false is the only sign that the link went unhandled.
                result = false;
            } else if (useBuildInBrowser) {
                // The web view intent always carries FLAG_ACTIVITY_NEW_TASK whatever the caller
                // passed; the caller's flag only decides whether the main page starts beneath it.
                // The bundle goes only to that main page, not to this intent.
                Intent intent = new Intent(context, CommonWebViewActivity.class).setData(uri)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startWithMainPage(context, intent, (intentFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0, bundle);
            } else {
                // With the built-in browser off, any app registered for ACTION_VIEW of this URI
                // may open it; the bundle rides along as extras, while the caller's flags are not
                // applied.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
        return result;
    }

    /**
     * True only for attachment links on the forum host and only when the channel check holds; a
     * null URL gives false.
     */
    private static boolean isAttachment(String url) {
        return url != null && "default channel".equals("english")
                && url.startsWith("http://www.miui.com/forum.php?mod=attachment");
    }

    /**
     * Maps a link onto the in-app screen with the most specific id present: post when pid and tid
     * are both parsed, then topic, then forum; a main-page link, or a bare forum.php link with no
     * ids, opens BbsActivity. Example: tid=5 and pid=9 open the post, fid=2 alone opens that
     * forum. Anything else returns false so viewUrl tries other handlers.
     */
    private static boolean resolveUri(Context context, Uri uri, int intentFlags, Bundle bundle) {
        String url = uri.toString();
        boolean result = true;
        String pid = UriUtil.parsePidFromUri(uri);
        String tid = UriUtil.parseTidFromUri(uri);
        String fid = UriUtil.parseFidFromUri(uri);
        // Only the path is compared, so the scheme and host of the link do not matter for the
        // three id cases.
        String forumPath = Uri.parse("http://www.miui.com/forum.php").getPath();
        boolean isForumPath = forumPath.equals(uri.getPath());

        if (isForumPath && pid != null && tid != null) {
            viewPost(context, tid, pid, bundle, intentFlags);
        } else if (isForumPath && tid != null) {
            viewTopic(context, tid, bundle, intentFlags);
        } else if (isForumPath && fid != null) {
            viewForum(context, fid, bundle, intentFlags);
        } else if (UriConstant.MAIN_PAGE_URL.contains(url)
                || (url.startsWith("http://www.miui.com/forum.php") && pid == null && tid == null && fid == null)) {
            Intent intent = new Intent(context, BbsActivity.class).setFlags(intentFlags);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // The main page is the target here, so it is never stacked beneath itself; the
            // caller's flags still apply through setFlags.
            startWithMainPage(context, intent, false, bundle);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Queries every activity that can VIEW the URI and starts the first one from ACTION_PACKAGES
     * other than this app's MiddlewareActivity, addressed by explicit component so no chooser
     * appears. The first match is taken in the order the package manager returns the list.
     */
    private static boolean resolvePackage(Context context, Uri uri, int intentFlags, Bundle bundle) {
        boolean result = true;
        String middlewareName = MiddlewareActivity.class.getName();
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            if (!ACTION_PACKAGES.contains(packageName) || middlewareName.equals(className)) {
                continue;
            }
            boolean newTask = (intentFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setComponent(new ComponentName(packageName, className))
                    .setFlags(intentFlags);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // Handing the link to another listed app turns off the pop-up advert for next time
            // through AdManager; staying inside this app leaves that setting alone.
            if (!"com.miui.miuibbs".equals(packageName)) {
                AdManager.getInstance(context).setShowPopAdvNextTime(false);
            }
            startWithMainPage(context, intent, newTask, bundle);
            // Returns on the first match, so at most one activity is started per call.
            return result;
        }

        // When no listed app matched and the authority is the first store host, the query runs
        // once more with the authority swapped for the second; the swapped authority fails this
        // test, so the recursion stops after one step.
        if ("app.mi.com".equals(uri.getAuthority())) {
            result = resolvePackage(context, uri.buildUpon().authority("app.xiaomi.com").build(), intentFlags, bundle);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * With taskHead, BbsActivity starts in a new task with the target above it in a single
     * startActivities call, so Back from the target returns to the main page; the bundle is copied
     * onto that head intent. Without it, only the target starts, with the flags it already
     * carries.
     */
    private static void startWithMainPage(Context context, Intent intent, boolean taskHead, Bundle bundle) {
        if (taskHead) {
            Intent head = new Intent(context, BbsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (bundle != null) {
                head.putExtras(bundle);
            }
            context.startActivities(new Intent[] { head, intent });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * When ensureAuthorization returns false, nothing is started by this method.
     */
    public static void composeTopic(Context context, String fid) {
        if (BbsAccountManager.getInstance(context).ensureAuthorization(0, R.string.new_topic)) {
            context.startActivity(new Intent(context, ComposeActivity.class)
                    .setAction("compose_topic").putExtra("fid", fid));
        }
    }

    public static void composeFeedback(Context context, String forumId) {
        composeFeedback(context, forumId, null);
    }

    public static void composeFeedback(Context context, String forumId, String typeId) {
        // typeId is null when called through the two-argument overload; the map travels as a
        // Serializable HashMap extra.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("feedback_forum", forumId);
        paramMap.put("feedback_forum_typeid", typeId);
        if (BbsAccountManager.getInstance(context).ensureAuthorization(0, R.string.title_new_feedback)) {
            context.startActivity(new Intent(context, ComposeActivity.class)
                    .setAction("new_feedback")
                    .putExtra("compose_feedback_params", paramMap));
        }
    }

    /**
     * The result comes back to the fragment's onActivityResult with requestCode; getActivity()
     * supplies the context, so the fragment must be attached.
     */
    public static void replyTopic(Fragment fragment, String tid, int requestCode) {
        Activity activity = fragment.getActivity();
        if (BbsAccountManager.getInstance(activity).ensureAuthorization(0, R.string.title_reply_topic)) {
            fragment.startActivityForResult(new Intent(activity, ComposeActivity.class)
                    .setAction("reply_topic").putExtra("tid", tid), requestCode);
        }
    }

    public static void replyPost(Fragment fragment, String tid, String pid, String authorId, int requestCode) {
        Activity activity = fragment.getActivity();
        if (BbsAccountManager.getInstance(activity).ensureAuthorization(0, R.string.title_reply_topic)) {
            fragment.startActivityForResult(new Intent(activity, ComposeActivity.class)
                    .setAction("reply_post").putExtra("tid", tid).putExtra("pid", pid)
                    .putExtra("author", authorId), requestCode);
        }
    }

    /**
     * position is an index into imgList.
     */
    public static void viewImageList(Context context, ArrayList<String> imgList, int position) {
        context.startActivity(new Intent(context, ImageViewActivity.class)
                .putStringArrayListExtra("image_list", imgList)
                .putExtra("image_position", position));
    }

    public static void pickImage(Fragment fragment) {
        // The overloads without a count allow up to nine images.
        pickImage(fragment, 9);
    }

    public static void pickImage(Fragment fragment, int maxImages) {
        // The picker starts only when checkAndRequestPermission returns false; when it returns
        // true, the permission request goes out with request code 2 and the picker is not started
        // by this call.
        if (!PermissionUtil.checkAndRequestPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
            Intent intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
            intent.putExtra("max_images", maxImages);
            // The chosen images come back to the fragment under REQUEST_PICK_IMAGE.
            fragment.startActivityForResult(intent, IntentExtra.REQUEST_PICK_IMAGE);
        }
    }

    public static void pickImage(Activity activity) {
        pickImage(activity, 9);
    }

    public static void pickImage(Activity activity, int maxImages) {
        // Same as the fragment variant, with the result going to the activity.
        if (!PermissionUtil.checkAndRequestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra("max_images", maxImages);
            activity.startActivityForResult(intent, IntentExtra.REQUEST_PICK_IMAGE);
        }
    }

    public static void startDownload(Context context, String url) {
        startDownload(context, url, null);
    }

    public static void startDownload(Context context, String url, String filename) {
        Intent intent = new Intent(context, DownloadService.class).putExtra("url", url);
        // A null or empty filename is left out, so DownloadService then receives only the URL.
        if (filename != null && filename.length() > 0) {
            intent.putExtra("filename", filename);
        }
        context.startService(intent);
    }

    public static void share(Context context, String url, String title, String icon) {
        share(context, url, title, icon, null);
    }

    public static void share(Context context, String url, String title, String icon, String shareText) {
        // When resolveEntry finds no share targets, plain-text sharing through the system chooser
        // is used instead.
        List<ShareEntry> entryList = ShareEntry.resolveEntry(context, url, title, icon, shareText);

        if (entryList.size() == 0) {
            shareInPlainText(context, title, url);
        } else {
            // The "more" entry is appended last, so when the dialog shows, the list always ends
            // with it.
            entryList.add(new ShareMoreEntry(context.getString(R.string.share_more), ContextCompat.getDrawable(
                    context, R.drawable.share_more), title, url));

            ShareView shareView = new ShareView(context);
            // Final so the click listener can dismiss the same dialog.
            final AlertDialog dialog = UiUtil.showCustomDialog(context, R.string.share_title, shareView);
            shareView.addAll(entryList);
            shareView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ShareEntry entry = (ShareEntry) parent.getItemAtPosition(position);
                    // Each tap runs the entry's action with the clicked view's context and then
                    // closes the dialog.
                    entry.onClick(view.getContext());
                    dialog.dismiss();
                }
            });
        }
    }

    public static void shareInPlainText(Context context, String title, String url) {
        // Title and URL are joined through the format_share_topic string; the chooser is shown
        // without a title.
        String text = context.getString(R.string.format_share_topic, title, url);
        context.startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain"), null));
    }

    public static void copyToClipboard(Context context, String text) {
        // The toast is shown before the clip is set; the clip has no label.
        UiUtil.showToast(context, R.string.copy_over);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void viewSearch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    public static void viewSearch(Context context, String keyword) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra("keyword", keyword));
    }

    /**
     * Tells the system favourites that a page was added to the forum favourites.
     */
    public static void sendBroadcastToFavorite(Activity activity, String activityName, String url,
            String summary, String title, String imageUrl) {
        // Implicit broadcast: any receiver registered for this action gets the page fields as
        // string extras.
        Intent intent = new Intent("com.miui.miuibbs.action.ADD_FAVORITE");
        intent.putExtra("activity_name", activityName);
        intent.putExtra("url", url);
        intent.putExtra("summary", summary);
        intent.putExtra("title", title);
        intent.putExtra("image_url", imageUrl);
        activity.sendBroadcast(intent);
    }

    /**
     * Opens the screen at once when signed in; otherwise signs in first and opens it then.
     */
    public static void viewActivityNeedLogin(final Activity activity, final Class<?> activityClass) {
        // Only onResponseSuccess is overridden to start the screen, so after a login the screen
        // opens from that callback alone.
        if (BbsAccountManager.getInstance().isLogin()) {
            activity.startActivity(new Intent(activity, activityClass));
        } else {
            BbsAccountManager.getInstance().loginAccount(activity, new com.miui.miuibbs.utility.ConfirmAccountTask.SimpleMyInfoCallback(activity) {
                @Override
                public void onResponseSuccess() {
                    activity.startActivity(new Intent(activity, activityClass));
                }
            });
        }
    }

    public static void viewMission(Context context) {
        context.startActivity(new Intent(context, MyMissionActivity.class));
    }

    public static void viewCreditMarket(Context context) {
        context.startActivity(new Intent(context, CreditsMarketActivity.class));
    }

    public static void viewCheckIn(Context context) {
        context.startActivity(new Intent(context, CheckInActivity.class));
    }

    public static void viewPrize(Context context) {
        context.startActivity(new Intent(context, MyPrizeActivity.class));
    }

    public static void viewMissionInfo(Context context, String missionId) {
        context.startActivity(new Intent(context, MissionInfoActivity.class).putExtra("mission_id", missionId));
    }

    public static void viewHisForum(Context context, String uid) {
        viewHisForumActivity(context, 0, uid);
    }

    /**
     * viewHisForum always passes page 0.
     */
    public static void viewHisForumActivity(Context context, int page, String uid) {
        context.startActivity(
                new Intent(context, HisForumActivity.class).putExtra("page", page)
                        .putExtra("uid", uid));
    }

    public static void viewMyForum(Context context) {
        viewMyForumActivity(context, PAGE_MY_FORUM);
    }

    public static void viewMyFavorite(Context context) {
        viewMyForumActivity(context, PAGE_MY_FAVORITE);
    }

    public static void viewMyForumActivity(Context context, int page) {
        context.startActivity(
                new Intent(context, MyForumActivity.class).putExtra("page", page));
    }

    public static void viewHomePage(Context context, String uid) {
        context.startActivity(
                new Intent(context, HomePageActivity.class).putExtra("uid", uid));
    }

    public static void reportTopic(final Context context, String tid, final Map<String, String> cookie) {
        // The topic id serves as both rid and tid.
        final Map<String, String> params = UriUtil.queryBuilder().put("rtype", "thread").put("rid", tid)
                .put("tid", tid).build();
        reportContent(context, cookie, params);
    }

    public static void reportPost(final Context context, String pid, String tid, final Map<String, String> cookie) {
        // For a post, rid is the post id and tid is its topic.
        final Map<String, String> params = UriUtil.queryBuilder().put("rtype", "post").put("rid", pid).put("tid", tid)
                .build();
        reportContent(context, cookie, params);
    }

    /**
     * Shows a dialog listing four reasons; a tap posts the report with the chosen label as
     * "message" and closes the dialog. The server's JSON answer is read as BizResult and turned
     * into a success toast or a failure toast with its description.
     */
    private static void reportContent(final Context context, final Map<String, String> cookie,
            final Map<String, String> params) {
        final Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BizResult result = new Gson().fromJson(response, BizResult.class);
                if (result.isSuccess()) {
                    UiUtil.showToast(context, R.string.report_post_success);
                } else {
                    UiUtil.showToast(context, context.getString(R.string.report_post_failed, result.getDesc()));
                }

            }
        };

        ListView list = new ListView(context);
        AlertDialog alertDialog = UiUtil.showCustomDialog(context, list);

        // The message sent is the localized label itself, so its wording follows the device
        // language.
        final ArrayList<String> reportList = new ArrayList<String>() {
            {
                add(context.getString(R.string.spam));
                add(context.getString(R.string.ad_fraud));
                add(context.getString(R.string.obscenity));
                add(context.getString(R.string.other_reasons));
            }
        };

        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(context, R.layout.list_item, reportList);
        list.setAdapter(mArrayAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RequestQueue queue = ((BbsApplication) context.getApplicationContext()).getQueue();
                String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/REPORT")).toString();
                // The base fields come from reportTopic or reportPost; only "message" is added per
                // tap.
                Map<String, String> reqParams = new UriUtil.QueryBuilder(params)
                        .put("message", reportList.get(position)).build();
                // Only the success listener is given, so a network error produces no toast from
                // here.
                queue.add(new CookieRequest(Request.Method.POST, url, reqParams, cookie, responseListener, null));
                alertDialog.dismiss();
            }
        });
    }

    public static void reportInstallApp(Context context, String jsonParams) {
        // Only a CommonWebViewActivity context reports, using that page's cookies; any other
        // context is ignored.
        if (context instanceof CommonWebViewActivity) {
            reportAppAction(context, STATUS_INSTALL_APP, jsonParams,
                    ((CommonWebViewActivity) context).getCookie());
        }
    }

    public static void reportStartApp(Context context, String jsonParams) {
        if (context instanceof CommonWebViewActivity) {
            reportAppAction(context, STATUS_START_APP, jsonParams,
                    ((CommonWebViewActivity) context).getCookie());
        }
    }

    public static void reportAppAction(Context context, String status, String jsonParams,
            Map<String, String> cookie) {
        // With a null cookie map nothing is sent. Both listeners are null, so the server's answer
        // is not looked at.
        if (cookie != null) {
            Map<String, String> params = UriUtil.queryBuilder().put("status", status).put("jsonParams", jsonParams)
                    .build();
            RequestQueue queue = ((BbsApplication) (context.getApplicationContext())).getQueue();
            Request request = new CookieRequest(Request.Method.POST, UriUtil
                    .buildUri(ApiManager.getInstance().getPath("Path2/RECORD_APP_ACTION")).toString(),
                    params, cookie, null, null);
            queue.add(request);
        }
    }

    public static void startConversation(Context context, String username, String uid) {
        Intent intent = new Intent(context, MySpaceActivity.class);
        // The message URI selects the conversation screen; the recipient comes from the uid and
        // username extras.
        intent.setData(MySpaceActivity.sMessageUri)
                .putExtra("toUid", uid).putExtra("toUsername", username);
        context.startActivity(intent);
    }
}
