/*
 * Stateless static helpers for the screens: a first-run prompt flag kept inverted in the info
 * preferences, lifecycle checks for activities and AsyncTasks, a sign-in gate, network queries,
 * thin forwards to ActionUtil, and UTF-8 file reading and writing. Each method stands alone,
 * except that readFile builds on readStream, which closes the stream it is given.
 */
package com.miui.miuibbs.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.GroupViewActivity;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.CompatUtils;
import com.miui.miuibbs.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class Util {
    /**
     * Request code of the sign-in screen started by ensureLogin.
     */
    public static final int REQUEST_LOGIN = 16;

    /**
     * True until the user has accepted the first-run prompt.
     */
    public static boolean needCtaPrompt(Context context) {
        // The stored key means "no prompt"; a missing key defaults to false, so a fresh install
        // shows the prompt.
        return !PreferencesUtil.getInfoPreferences(context).getBoolean(PreferencesUtil.KEY_CTA_NO_PROMPT, false);
    }

    /**
     * The argument is stored inverted: setCtaPrompt(false) stores true, after which needCtaPrompt
     * returns false. apply writes to disk later, but reads in this process see the value at once.
     */
    public static void setCtaPrompt(Context context, boolean prompt) {
        PreferencesUtil.getInfoPreferences(context).edit()
                .putBoolean(PreferencesUtil.KEY_CTA_NO_PROMPT, !prompt).apply();
    }

    public static boolean isEnglishChannel() {
        return Constants.CHANNEL_ENGLISH.equals(Constants.CHANNEL_DEFAULT);
    }

    public static boolean isActivityAvailable(Activity activity) {
        // Guard before touching the UI from a callback: a null, finishing or destroyed activity
        // all give false.
        return activity != null && !activity.isFinishing()
                && !CompatUtils.isActivityDestroyed(activity);
    }

    /**
     * True while the task exists and has neither finished nor been cancelled.
     */
    public static boolean isAsyncTaskAvailable(AsyncTask<?, ?, ?> task) {
        // A task that is still PENDING, not yet executed, also counts as available.
        return task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * True when a forum account is signed in. Otherwise the sign-in screen opens and the answer
     * comes to the activity's onActivityResult with REQUEST_LOGIN.
     */
    public static boolean ensureLogin(Activity activity) {
        if (BbsAccountManager.getInstance(activity).isLogin()) {
            return true;
        }
        // Returns false without waiting, so the caller must drop the current action and take it up
        // again from onActivityResult.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
        return false;
    }

    public static boolean equals(String a, String b) {
        // Null-safe: two nulls are equal, but null and "" are not.
        return a == null ? b == null : a.equals(b);
    }

    public static CharSequence getColorString(String text, int color) {
        SpannableString result = new SpannableString(text);
        // The span covers the whole text; text must not be null, and an empty string gives a
        // zero-length span.
        result.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isActiveNetworkMetered(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as not metered.
        return manager != null && manager.isActiveNetworkMetered();
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // Either flag is enough: a preinstalled app, or an installed update to one.
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static void composeTopic(Context context, String fid) {
        ActionUtil.composeTopic(context, fid);
    }

    public static void composeFeedback(Context context, String forumId) {
        ActionUtil.composeFeedback(context, forumId);
    }

    public static void viewForum(Context context, String fid) {
        ActionUtil.viewForum(context, fid, null);
    }

    public static void viewGroup(Context context, String title, List<Forum> forums) {
        // The forums go in through createViewIntent; the title is added as a plain "title" extra.
        context.startActivity(GroupViewActivity.createViewIntent(context, forums).putExtra("title", title));
    }

    public static boolean viewUrl(Context context, String url) {
        return ActionUtil.viewUrl(context, url);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies 4 KB chunks until read returns -1; the bytes are decoded once at the end, so
            // a multibyte character split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading or decoding throws, so the caller never has to close the
            // stream.
            in.close();
        }
    }

    public static String readFile(File file) throws IOException {
        // The stream opened here is closed by readStream.
        return readStream(new FileInputStream(file));
    }

    /**
     * Replaces the file's content with text in UTF-8, creating its folder when needed.
     */
    public static void writeFile(File file, String text) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            // The result of mkdirs is ignored; if the folder can't be made, opening the temp file
            // throws FileNotFoundException.
            dir.mkdirs();
        }
        // Written beside the file and renamed over it, so a reader never sees it half written.
        File tmp = new File(file.getPath() + ".tmp");
        // For data.json the bytes go to data.json.tmp first; a .tmp left from an earlier failed
        // write is overwritten.
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            // Closed even when write throws; in that case the target file is untouched and the
            // temp file stays behind.
            out.close();
        }
        // renameTo signals failure only by its return value, so it is turned into an IOException
        // here; the temp file is left in place.
        if (!tmp.renameTo(file)) {
            throw new IOException("Can't replace " + file);
        }
    }
}
