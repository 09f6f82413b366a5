/*
 * Static helpers for a bug-report app that fall into several groups. One group manages accounts
 * and tokens. Another loads and downscales images, keeps draft and outbox folders and zips files.
 * Others map report-type numbers to strings and codes, stamp device fields into outgoing JSON, and
 * read and write shared preferences. An authenticated upload runs in this order: postJsonToServer
 * fills the JSON, then submitDetailInfo gathers the user id, service token and token security from
 * the account helpers and posts with them. The only mutable shared state is the cached account
 * name in mMiliaoAccount, which loginMiliao fills.
 */
package com.miui.bugreport.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.miui.Shell;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.collect.Maps;
import com.miui.bugreport.model.FeedbackReport;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import miui.cloud.CloudManager;
import miui.os.Build;
import miui.telephony.exception.IllegalDeviceException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    private static final String CONTENT = "content";
    private static final int E_NETWORK = -1;
    private static final String JSONSTRING = "jsonString";
    private static final String PREFERENCES_NAME = "com.miui.bugreport_preferences";
    private static final String REQUEST = "request";
    private static final String RESULT = "result";
    private static final int RESULT_SUCCESS = 1;
    private static final int S_UPLOADED = 0;
    /**
     * Cache for the uuid that loginMiliao reads from MiliaoAccountManager. getXiaomiAccountName
     * logs in again each time this is still null.
     */
    private static String mMiliaoAccount = null;
    /**
     * Has 29 package names. The first 25 also appear, in the same order, in
     * getInitialSystemPackageMap. The last four have no entry there, so a map lookup for them
     * returns null.
     */
    private static final String[] systemPackageList = {
            "com.miui.gallery", "com.miui.player", "com.android.thememanager", "com.android.settings", "com.xiaomi.market", "com.miui.securitycenter", "com.android.contacts", "com.android.browser", "com.android.mms", "com.android.calendar", "com.miui.weather2", "com.miui.notes", "com.xiaomi.gamecenter", "com.android.fileexplorer",
            "com.miui.yellowpage", "com.miui.compass", "com.android.providers.downloads", "com.android.updater", "com.android.deskclock", "com.android.soundrecorder", "com.miui.fmradio", "com.android.calculator2", "com.miui.voiceassist", "com.android.systemui", "com.miui.screenlock", "com.android.phone", "com.xiaomi.xmsf", "com.xiaomi.payment", "com.android.quicksearchbox"
    };

    /**
     * Used by validateXiaomiAccount, which calls it only when a "micloud" account is already
     * present.
     */
    public interface IvalidateXiaomiAccountCallback {
        void callback();
    }

    /**
     * Lazily fills the static cache on the first call. If the login leaves the uuid null, every
     * later call tries the login again and still returns null.
     */
    public static String getXiaomiAccountName(Context context) {
        if (mMiliaoAccount == null) {
            loginMiliao(context);
        }
        return mMiliaoAccount;
    }

    /**
     * Returns the "encrypted_user_id" user data of the first account that getAccountByAuthToken
     * finds. If there is no account, getUserData rejects the null account; the exception is
     * printed and the initial "" is returned. Any other Throwable also yields "".
     */
    public static String getCUserId(Context context) {
        Account account = getAccountByAuthToken(context, "passportapi");
        AccountManager accountManager = AccountManager.get(context);
        String cUserId = "";
        try {
            cUserId = accountManager.getUserData(account, "encrypted_user_id");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            return "";
        }
        return cUserId;
    }

    /**
     * Despite the parameter name, accountName is passed to getAccount as an account type. The
     * result is "" when there is no account, when the request fails, or when the bundle has no
     * token.
     */
    public static String getServiceToken(Context context, String accountName, String authTokenType) {
        String serviceToken = "";
        Account account = getAccount(context, accountName);
        if (account != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                // notifyAuthFailure is false, so a missing credential fails quietly instead of
                // posting a notification. getResult blocks until the token arrives, so this must
                // not run on the main thread.
                AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, authTokenType, null, false, null, null);
                if (future != null) {
                    Bundle bundle = future.getResult();
                    if (bundle != null) {
                        serviceToken = bundle.getString("authtoken");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serviceToken;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes it for every
     * later caller.
     */
    public static String[] getInitialSystemPackageList() {
        return systemPackageList;
    }

    /**
     * Builds a fresh map on every call, so callers may change it freely. The numbers are fixed ids
     * and are not derived from the list.
     */
    public static HashMap<String, Integer> getInitialSystemPackageMap() {
        HashMap<String, Integer> systemPackageMap = new HashMap();
        systemPackageMap.put("com.miui.gallery", Integer.valueOf(103));
        systemPackageMap.put("com.miui.player", Integer.valueOf(104));
        systemPackageMap.put("com.android.thememanager", Integer.valueOf(105));
        systemPackageMap.put("com.android.settings", Integer.valueOf(106));
        systemPackageMap.put("com.xiaomi.market", Integer.valueOf(107));
        systemPackageMap.put("com.miui.securitycenter", Integer.valueOf(108));
        systemPackageMap.put("com.android.contacts", Integer.valueOf(110));
        systemPackageMap.put("com.android.browser", Integer.valueOf(111));
        systemPackageMap.put("com.android.mms", Integer.valueOf(112));
        systemPackageMap.put("com.android.calendar", Integer.valueOf(113));
        systemPackageMap.put("com.miui.weather2", Integer.valueOf(114));
        systemPackageMap.put("com.miui.notes", Integer.valueOf(115));
        systemPackageMap.put("com.xiaomi.gamecenter", Integer.valueOf(116));
        systemPackageMap.put("com.android.fileexplorer", Integer.valueOf(117));
        systemPackageMap.put("com.miui.yellowpage", Integer.valueOf(118));
        systemPackageMap.put("com.miui.compass", Integer.valueOf(120));
        systemPackageMap.put("com.android.providers.downloads", Integer.valueOf(122));
        systemPackageMap.put("com.android.updater", Integer.valueOf(123));
        systemPackageMap.put("com.android.deskclock", Integer.valueOf(124));
        systemPackageMap.put("com.android.soundrecorder", Integer.valueOf(125));
        systemPackageMap.put("com.miui.fmradio", Integer.valueOf(126));
        systemPackageMap.put("com.android.calculator2", Integer.valueOf(127));
        systemPackageMap.put("com.miui.voiceassist", Integer.valueOf(128));
        systemPackageMap.put("com.android.systemui", Integer.valueOf(129));
        systemPackageMap.put("com.miui.screenlock", Integer.valueOf(130));
        return systemPackageMap;
    }

    /**
     * Decodes twice. The first pass reads only the bounds, and the second decodes scaled down and
     * then rotated upright from the EXIF orientation. Every exception and OutOfMemoryError is
     * swallowed. A failure before the second decode returns null. A failure while reading EXIF or
     * rotating returns the decoded but unrotated bitmap.
     */
    public static Bitmap loadSampleBitmap(File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Scales by height only. For example, 1920 / 500 = 3.84 truncates to 3, which the
            // decoder rounds down to the power of two 2. Heights under 500, and the -1 reported
            // when the bounds cannot be read, give 0, which is raised to 1.
            int sampleSize = (int) (((double) options.outHeight) / 500.0);
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // A missing tag gives -1, and anything other than the three rotate values leaves
            // degree at 0, so mirrored orientations are not corrected.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            int degree = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
            if (!(degree == 0 || bitmap == null)) {
                Matrix matrix = new Matrix();
                // Rotates about the center. createBitmap then fits the result to the rotated
                // bounds, so a 90 or 270 degree turn swaps width and height.
                matrix.setRotate((float) degree, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception | OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Gives the largest centered square inside the bitmap. For example, 400x300 gives x = (400 -
     * 300) / 2 = 50 and Rect(50, 0, 350, 300). A square bitmap gives its full bounds.
     */
    public static Rect getBitmapRect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = 0;
        int y = 0;
        if (width > height) {
            x = (width - height) / 2;
            width = height;
        } else if (width < height) {
            y = (height - width) / 2;
            height = width;
        }
        return new Rect(x, y, x + width, y + height);
    }

    public static String getDraftPath() {
        return Globals.DRAFT_BOX_PATH;
    }

    public static String getDraftSummaryPath() {
        return Globals.DRAFT_SUMMARY_PATH;
    }

    public static String getDraftSysVersionPath() {
        return Globals.DRAFT_SYSVERSION_PATH;
    }

    public static String getOutboxPath() {
        return Globals.OUT_BOX_PATH;
    }

    public static String getMICloudPath() {
        // A fixed system directory; discardKLOFiles clears matching files from it.
        return "/data/system/dropbox";
    }

    /**
     * Each directory is created only if it does not already exist. Call this before anything
     * writes into the draft or outbox folders, since saveScreenshotToDraft and zipFiles do not
     * create parent directories.
     */
    public static void initDirs() {
        File cachePath = new File("/data/data/com.miui.bugreport/cache");
        if (!cachePath.exists()) {
            Shell.mkdirs("/data/data/com.miui.bugreport/cache");
        }
        File draftPath = new File(getDraftPath());
        if (!draftPath.exists()) {
            Shell.mkdirs(getDraftPath());
        }
        File outboxPath = new File(getOutboxPath());
        if (!outboxPath.exists()) {
            Shell.mkdirs(getOutboxPath());
        }
    }

    /**
     * Deletes only the plain files directly in the draft folder. delete fails on non-empty
     * subdirectories, so those stay.
     */
    public static void discardDraft() {
        File draftDir = new File(getDraftPath());
        if (draftDir.exists()) {
            File[] files = draftDir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Removes files whose trimmed name starts with "android_klo_". Other files in that directory
     * are left alone.
     */
    public static void discardKLOFiles() {
        File path = new File(getMICloudPath());
        if (path.exists()) {
            File[] fs = path.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.getName().trim().startsWith("android_klo_");
                }
            });
            if (fs != null) {
                for (File f : fs) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Only the summary file counts. Screenshots or zips left in the draft folder without it do not
     * make this true.
     */
    public static boolean hasDraft() {
        File summaryFile = new File(getDraftSummaryPath());
        if (summaryFile.exists() && summaryFile.isFile()) {
            return true;
        }
        return false;
    }

    /**
     * Counts files whose name, trimmed and lower-cased, ends in ".zip". If the folder does not
     * exist the result is 0.
     */
    public static int getOutboxCount() {
        int size = 0;
        File outboxPath = new File(getOutboxPath());
        if (outboxPath.exists()) {
            size = outboxPath.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.getName().trim().toLowerCase().endsWith(".zip");
                }
            }).length;
        }
        return size;
    }

    /**
     * Acts only when there are more than five zips, and then removes a single one, so at 7 zips
     * one call leaves 6. The same pass deletes every entry that does not end in ".zip".
     */
    public static void checkOutboxSize() {
        if (getOutboxCount() > 5) {
            File oldest = null;
            long lastModified = 0;
            // Tracks the smallest lastModified. With equal times, the first file listed stays the
            // candidate.
            for (File f : new File(getOutboxPath()).listFiles()) {
                if (f.getName().trim().toLowerCase().endsWith(".zip")) {
                    if (oldest == null) {
                        oldest = f;
                        lastModified = f.lastModified();
                    } else if (lastModified > f.lastModified()) {
                        oldest = f;
                        lastModified = f.lastModified();
                    }
                } else if (f != null) {
                    f.delete();
                }
            }
            if (oldest != null) {
                oldest.delete();
            }
        }
    }

    /**
     * Zips the usage files into the draft folder as usage_<current millis>.zip, so the bundle goes
     * out with the next draft. Nothing is written when the directory is missing or no name
     * matches. An IOException from zipping is dropped.
     */
    public static void dumpDataLostRelatedInformation() {
        String usageFilePath = "/data/system/usagestats";
        ArrayList<File> files = new ArrayList<>();
        File containingDir = new File(usageFilePath);
        if (containingDir != null && containingDir.exists() && containingDir.isDirectory()) {
            File[] usageFiles = containingDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    // matches() needs the whole name to fit. Because \d* also allows zero digits,
                    // "usage-" alone matches, but "usage-1.bak" does not.
                    return Pattern.compile("usage-\\d*").matcher(filename).matches();
                }
            });
            if (usageFiles != null && usageFiles.length > 0) {
                for (File f : usageFiles) {
                    files.add(f);
                }
                try {
                    zipFiles(files, new File(new StringBuilder(String.valueOf(getDraftPath())).append(File.separator).append("usage_").append(System.currentTimeMillis()).append(".zip").toString()));
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes a downscaled JPEG at quality 50 as <draft dir>/<imgName>.jpg. An existing file with
     * that name is overwritten. If decoding fails no file is created. I/O errors and running out
     * of memory are silently ignored.
     */
    public static void saveScreenshotToDraft(String filePath, String imgName) {
        Bitmap temp = null;
        FileOutputStream fileOut = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            temp = BitmapFactory.decodeFile(filePath, options);
            // Uses the longer side against 1280. For example, a 2560x1440 screenshot gives 2560 /
            // 1280 = 2. Any image whose longer side is under 1280 gives 0, which becomes 1.
            int sampleSize = (int) (((double) (options.outHeight > options.outWidth ? options.outHeight : options.outWidth)) / 1280.0);
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            temp = BitmapFactory.decodeFile(filePath, options);
            if (temp != null) {
                fileOut = new FileOutputStream(getDraftPath() + File.separator + imgName + ".jpg");
                if (temp.compress(Bitmap.CompressFormat.JPEG, 50, fileOut)) {
                    fileOut.flush();
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                }
            }
            // The decoded bitmap is only needed for compression, so it is recycled here on both
            // the success and failure paths to free its pixels at once.
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        }
    }

    /**
     * Maps report types 0 to 9 to fixed names. Every other number falls back to "sugestion", the
     * same string as type 6.
     */
    public static String convertReportTypeToString(int reportType) {
        String str;
        switch (reportType) {
            case 0:
                str = "reboot";
                break;
            case 1:
                str = "power consuming";
                break;
            case 2:
                str = "signal";
                break;
            case 3:
                str = "wifi";
                break;
            case 4:
                str = "bluetooth";
                break;
            case 5:
                str = "camera";
                break;
            case 6:
                str = "sugestion";
                break;
            case 7:
                str = "nonsystemapp";
                break;
            case 8:
                str = "systemapp";
                break;
            case 9:
                str = "independentapp";
                break;
            default:
                str = "sugestion";
                break;
        }
        return str;
    }

    /**
     * The inverse of convertReportTypeToString. Any unmatched string, including null and
     * "sugestion", falls through to 6, so names round-trip for types 0 to 9.
     */
    public static int convertStringToReportType(String reportType) {
        if ("reboot".equals(reportType)) {
            return 0;
        }
        if ("power consuming".equals(reportType)) {
            return 1;
        }
        if ("signal".equals(reportType)) {
            return 2;
        }
        if ("wifi".equals(reportType)) {
            return 3;
        }
        if ("bluetooth".equals(reportType)) {
            return 4;
        }
        if ("camera".equals(reportType)) {
            return 5;
        }
        if ("systemapp".equals(reportType)) {
            return 8;
        }
        if ("nonsystemapp".equals(reportType)) {
            return 7;
        }
        if ("independentapp".equals(reportType)) {
            return 9;
        }
        return 6;
    }

    /**
     * True when an active network exists and reports itself available, even if it is not yet
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Does not check the transport type. It is true for any connected network that is not metered,
     * and false for metered ones such as most mobile data.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || manager.isActiveNetworkMetered()) {
            return false;
        }
        return true;
    }

    /**
     * Returns "" when CloudManager raises IllegalDeviceException.
     */
    public static String getEncryptedIMEI(Context context) {
        try {
            return CloudManager.getHashedDeviceId(context);
        } catch (IllegalDeviceException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Normalizes both null and empty device ids to "".
     */
    public static String getIMEI() {
        String imei = TelephonyManager.getDefault().getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        return imei;
    }

    /**
     * Uses the default time zone and locale. There is a dash between date and time and none inside
     * the time part.
     */
    public static String formatDateString(long value) {
        return new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date(value));
    }

    /**
     * Uses binary units and switches at each whole unit. For example, 1536 gives "1.5 KB", 150 *
     * 1048576 gives "150 MB" because the value is over 100 and loses its decimal, and 512 gives
     * "512 B". String.format uses the default locale, so the decimal separator can differ.
     */
    public static String convertStorageSize(long size) {
        long kb = 1024;
        long mb = 1024 * 1024;
        long gb = 1024 * mb;
        if (size >= gb) {
            return String.format("%.1f GB", new Object[]{Float.valueOf(((float) size) / ((float) gb))});
        }
        float f;
        if (size >= mb) {
            f = ((float) size) / ((float) mb);
            return String.format(f > 100.0f ? "%.0f MB" : "%.1f MB", new Object[]{Float.valueOf(f)});
        } else if (size < kb) {
            return String.format("%d B", new Object[]{Long.valueOf(size)});
        } else {
            f = ((float) size) / ((float) kb);
            return String.format(f > 100.0f ? "%.0f KB" : "%.1f KB", new Object[]{Float.valueOf(f)});
        }
    }

    /**
     * Adds each file at the top level of the archive under its own name; directories are skipped.
     * Null entries and files that vanish between listing and reading are skipped. The stream is
     * closed even when another IOException stops the loop.
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        // The 524288-byte (512 KiB) buffer matches the read buffer in zipFile.
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 524288));
        try {
            for (File resFile : resFileList) {
                if (resFile != null) {
                    try {
                        // Two files with the same name would give duplicate entry names.
                        // ZipOutputStream then throws ZipException, which is not caught here and
                        // ends the whole archive.
                        zipFile(resFile, zipout, "");
                    } catch (FileNotFoundException e) {
                    }
                }
            }
        } finally {
            zipout.close();
        }
    }

    /**
     * Appends resFile's name to rootpath, adding a separator only when rootpath is non-blank. For
     * example, "" plus "a.txt" gives "a.txt", and "logs" gives "logs/a.txt" on Android.
     */
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws FileNotFoundException, IOException {
        rootpath = new StringBuilder(String.valueOf(rootpath)).append(rootpath.trim().length() == 0 ? "" : File.separator).append(resFile.getName()).toString();
        if (resFile.exists() && resFile.isFile()) {
            byte[] buffer = new byte[524288];
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(resFile), 524288);
                // The entry is opened only after the input stream opens, so a missing file adds no
                // empty entry.
                zipout.putNextEntry(new ZipEntry(rootpath));
                while (true) {
                    int len = bufferedInputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    zipout.write(buffer, 0, len);
                }
            } finally {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                // Closes the entry even when reading fails, so the stream can take the next entry.
                zipout.flush();
                zipout.closeEntry();
            }
        }
    }

    /**
     * The context must be an Activity because of the cast. With an Activity supplied, the account
     * manager starts the add-account screen itself and then calls back.
     */
    public static void addAccount(Context context, AccountManagerCallback<Bundle> callback) {
        AccountManager.get(context).addAccount("com.xiaomi", "micloud", null, null, (Activity) context, callback, null);
    }

    public static void addPassportAccount(Context context, AccountManagerCallback<Bundle> callback) {
        AccountManager.get(context).addAccount("com.xiaomi", "passportapi", null, null, (Activity) context, callback, null);
    }

    /**
     * Returns the stored password of the account found for "micloud", or null when there is none.
     */
    public static String getMiliaoPassToken(Context context) {
        Account account = getAccountByAuthToken(context, "micloud");
        if (account != null) {
            return AccountManager.get(context).getPassword(account);
        }
        return null;
    }

    /**
     * Blocks on getResult, with notifyAuthFailure true. Any failure leaves the token null, and
     * parse then returns null.
     */
    public static String getTokenSecurity(Context context, Account account, String tokenType) {
        String token = null;
        AccountManager accountManager = AccountManager.get(context);
        AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, tokenType, null, true, null, null);
        try {
            token = future.getResult().getString("authtoken");
        } catch (Exception e) {
        }
        return parse(token);
    }

    /**
     * Returns the text after the comma only when the token splits into exactly two parts. For
     * example, "x,y" gives "y", while "x", "x,y,z" and null all give null.
     */
    public static String parse(String authToken) {
        String security = null;
        if (!TextUtils.isEmpty(authToken)) {
            String[] tokens = authToken.split(",");
            if (tokens.length == 2) {
                return tokens[1];
            }
        }
        return security;
    }

    /**
     * The argument is used as an account type. Only the first account of that type is returned, or
     * null when there is none.
     */
    public static Account getAccount(Context context, String accountName) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountName);
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * Starts a token request for the first account of the type and returns that account once a
     * future exists. It does not wait for the result, so a non-null account does not mean a token
     * was issued.
     */
    public static Account getAccountByAuthToken(Context context, String authTokenType) {
        Account account = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length > 0) {
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(accounts[0], authTokenType, true, null, null);
            if (future != null) {
                account = accounts[0];
            }
        }
        return account;
    }

    public static void validateXiaomiAccount(Activity activity) {
        validateXiaomiAccount(activity, null);
    }

    /**
     * Starts the passport add-account flow if needed, then checks "micloud". The callback runs
     * only when a "micloud" account already exists, even if the passport flow was just started.
     * Each add flow finishes the activity unless an account comes back.
     */
    public static void validateXiaomiAccount(Activity activity, IvalidateXiaomiAccountCallback callback) {
        if (getAccountByAuthToken(activity, "passportapi") == null) {
            addPassportAccount(activity, new XiaomiAccountManagerCallback(activity));
        }
        if (getAccountByAuthToken(activity, "micloud") == null) {
            addAccount(activity, new XiaomiAccountManagerCallback(activity));
        } else if (callback != null) {
            callback.callback();
        }
    }

    /**
     * Returns 0 on success and -1 otherwise. The server must answer with an integer "result" equal
     * to 1. A non-integer value throws ClassCastException, which is caught as -1. It blocks on
     * account-manager calls, so run it off the main thread.
     */
    public static int submitDetailInfo(Context context, Map<String, String> params, String url, boolean retry) {
        String cUserId = getCUserId(context);
        String serviceToken = getServiceToken(context, "com.xiaomi", "miuifeedbackapi");
        try {
            // The cookies carry the user id and service token read above. Either may be "" when
            // the account lookups fail.
            EasyMap<String, String> cookies = new EasyMap().easyPut("cUserId", cUserId).easyPut("serviceToken", serviceToken);
            Account account = getAccount(context, "com.xiaomi");
            SimpleRequest.MapContent cookieResult = SecureRequest.postAsMap(url, params, cookies, true, getTokenSecurity(context, account, "miuifeedbackapi"));
            if (cookieResult != null) {
                return ((Integer) cookieResult.getFromBody("result")).intValue() == RESULT_SUCCESS ? 0 : -1;
            }
            return -1;
        } catch (AuthenticationFailureException e) {
            AccountManager.get(context).invalidateAuthToken("com.xiaomi", serviceToken);
            if (retry) {
                return submitDetailInfo(context, params, url, false);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Adds the device fields to sendJsonObj itself, so the caller's object is changed. It is then
     * sent as the single "request" form field, and true means submitDetailInfo returned 0.
     */
    public static Boolean postJsonToServer(Context context, JSONObject sendJsonObj, String url, int appId) throws Exception {
        // withAccount is false here, so "uuid" is never added on this path.
        fillWholeSendParam(context, sendJsonObj, appId, false);
        Map<String, String> params = Maps.newHashMap();
        params.put(REQUEST, sendJsonObj.toString());
        boolean status = submitDetailInfo(context, params, url, true) == 0;
        return Boolean.valueOf(status);
    }

    /**
     * Returns an empty array when "result" is not 1. If the response has no "result" key, or
     * "content" is not an array, a JSONException is thrown to the caller.
     */
    public static JSONArray getJsonListFromServer(JSONObject sendJsonObject, String url, int appId) throws Exception {
        JSONObject resultObject = httpGetData(sendJsonObject, url, appId);
        JSONArray content = new JSONArray();
        if (resultObject.getInt(RESULT) == RESULT_SUCCESS) {
            content = resultObject.getJSONArray(CONTENT);
        }
        return content;
    }

    /**
     * On success this returns the inner "content" object, and otherwise the whole response.
     * Callers have to tell the two shapes apart themselves.
     */
    public static JSONObject getJsonFromServer(JSONObject sendJsonObject, String url, int appId) throws Exception {
        JSONObject resultObject = httpGetData(sendJsonObject, url, appId);
        if (resultObject.getInt(RESULT) == RESULT_SUCCESS) {
            resultObject = resultObject.getJSONObject(CONTENT);
        }
        return resultObject;
    }

    /**
     * Adds the device fields to the caller's object before sending it. It issues a blocking GET on
     * the calling thread. A response body that is not a JSON object throws JSONException.
     */
    public static JSONObject httpGetData(JSONObject sendJsonObject, String url, int appId) throws Exception {
        fillSendParam(sendJsonObject, appId);
        // The JSON is URL-encoded and appended with nothing in between, so url must already end
        // where the parameter value belongs. The one-argument encode uses the platform default
        // charset.
        String requestUrl = new StringBuilder(String.valueOf(url)).append(URLEncoder.encode(sendJsonObject.toString())).toString();
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(requestUrl));
        String retSrc = EntityUtils.toString(response.getEntity());
        return new JSONObject(retSrc);
    }

    /**
     * Overwrites any existing keys with the same names. If one put throws, the rest are skipped,
     * so the object can be left partly filled and only the stack trace shows it.
     */
    public static void fillSendParam(JSONObject sendJsonObject, int appId) {
        try {
            sendJsonObject.put("model", Build.MODEL);
            sendJsonObject.put("deviceName", getDeviceName());
            sendJsonObject.put("osVersion", android.os.Build.VERSION.RELEASE);
            sendJsonObject.put("miVersion", android.os.Build.VERSION.INCREMENTAL);
            sendJsonObject.put("productBoard", Build.BOARD);
            sendJsonObject.put("productHardware", Build.HARDWARE);
            sendJsonObject.put("productManufacturer", Build.MANUFACTURER);
            sendJsonObject.put("language", Locale.getDefault().toString());
            sendJsonObject.put("region", Globals.REGION);
            sendJsonObject.put("customizer", Globals.CUSTOME);
            sendJsonObject.put("miuiBigVersion", Globals.BIG_VERSION);
            sendJsonObject.put("buildId", Build.DISPLAY);
            sendJsonObject.put("buildType", Build.TYPE);
            sendJsonObject.put("codeName", android.os.Build.VERSION.CODENAME);
            sendJsonObject.put("maxFreq", Globals.MAX_FREQ_VALUE);
            sendJsonObject.put("buildProduct", Build.PRODUCT);
            sendJsonObject.put("serialNo", Globals.SERIAL_NO_VALUE);
            sendJsonObject.put("appId", appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fillSendParam always runs first. The account name is added as "uuid" only when withAccount
     * is true, and that may trigger a login through getXiaomiAccountName.
     */
    public static void fillWholeSendParam(Context context, JSONObject sendJsonObject, int appId, boolean withAccount) {
        fillSendParam(sendJsonObject, appId);
        if (withAccount) {
            try {
                sendJsonObject.put("uuid", getXiaomiAccountName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts the entries by the toString of each key, using the default-locale Collator, so the
     * order follows language rules rather than code points. A Collator is fetched on every
     * comparison.
     */
    public static Map.Entry[] getSortedHashtableByKey(Hashtable h) {
        Set<Map.Entry<String, String>> set = h.entrySet();
        Map.Entry[] entries = (Map.Entry[]) set.toArray(new Map.Entry[set.size()]);
        Arrays.sort(entries, new Comparator() {
            public int compare(Object left, Object right) {
                return Collator.getInstance().compare(((Map.Entry) left).getKey().toString(), ((Map.Entry) right).getKey().toString());
            }
        });
        return entries;
    }

    /**
     * Only type 8 depends on appId, and it returns that id as text. Types 6 and 10 and any
     * unlisted number give "18".
     */
    public static String getProblemType(int reportType, int appId) {
        switch (reportType) {
            case 0:
                return "12";
            case 1:
                return "13";
            case 2:
                return "14";
            case 3:
                return "15";
            case 4:
                return "100";
            case 5:
                return "101";
            case 6:
                return "18";
            case 7:
                return "97";
            case 8:
                return String.valueOf(appId);
            case 9:
                return "0";
            case 10:
                return "18";
            case 11:
                return "137";
            case 12:
                return "138";
            default:
                return "18";
        }
    }

    /**
     * Stores the uuid in the static cache whatever the outcome. The return value reports only
     * whether a token exists.
     */
    public static boolean loginMiliao(Context context) {
        MiliaoAccountManager accountManager = MiliaoAccountManager.getInstance();
        accountManager.login(context);
        mMiliaoAccount = accountManager.getUuid();
        return accountManager.getToken() != null;
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public static void setBooleanPref(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPref(String key, Context context, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * True only for types 0, 1, 3, 4, 5 and 8. Every other value, listed or not, gives false.
     */
    public static boolean isKLOFileUpload(int reportType) {
        switch (reportType) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 8:
                return true;
            case 2:
            case 6:
            case 7:
            case 9:
                return false;
            default:
                return false;
        }
    }

    /**
     * Prefers the "ro.product.mod_device" property and falls back to Build.DEVICE when it is empty
     * or unset.
     */
    public static String getDeviceName() {
        String deviceName = SystemProperties.get("ro.product.mod_device", "");
        return TextUtils.isEmpty(deviceName) ? Build.DEVICE : deviceName;
    }

    /**
     * True only for types 7, 8 and 9.
     */
    public static boolean isAppFeedback(int reportType) {
        if (reportType == 7 || reportType == 8 || reportType == 9) {
            return true;
        }
        return false;
    }

    /**
     * True only for types 6, 7 and 9.
     */
    public static boolean isHideHotProblemLayout(int reportType) {
        if (reportType == 7 || reportType == 6 || reportType == 9) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites only the fields whose extra is present, so a null intent or missing extras keep
     * the report's current values.
     */
    public static void initFeedbackReport(Intent intent, FeedbackReport report) {
        if (intent != null) {
            if (intent.hasExtra("appTitle")) {
                report.mAppTitle = intent.getStringExtra("appTitle");
            }
            if (intent.hasExtra("packageName")) {
                report.mPackageName = intent.getStringExtra("packageName");
            }
            if (intent.hasExtra("appVersionName")) {
                report.mAppVersionName = intent.getStringExtra("appVersionName");
            }
            if (intent.hasExtra("appVersionCode")) {
                // Because hasExtra was checked, 0 appears only when the extra exists but is not an
                // int.
                report.mAppVersionCode = intent.getIntExtra("appVersionCode", 0);
            }
            if (intent.hasExtra("serverId")) {
                report.mAppServerId = intent.getIntExtra("serverId", 0);
            }
        }
    }

    /**
     * Tablets follow the sensor or system setting, and every other device is locked to portrait.
     */
    public static void setScreenOrientation(Activity activity) {
        if (Build.IS_TABLET) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Writes synchronously through commit to the same preference file as the boolean helpers.
     */
    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * A boolean kept under "pref_submit_state" and read back by getSubmitState.
     */
    public static void storeSubmitState(Context context, boolean state) {
        setBooleanPref("pref_submit_state", state, context);
    }

    public static boolean getSubmitState(Context context, boolean defaultState) {
        return getBooleanPref("pref_submit_state", context, defaultState);
    }

    // Finishes the activity unless an account was actually added.
    private static class XiaomiAccountManagerCallback implements AccountManagerCallback<Bundle> {
        /**
         * A weak reference lets the activity be collected while the add-account flow is pending.
         * If it has been collected, finish is skipped.
         */
        private WeakReference<Activity> mActivityRef;

        public XiaomiAccountManagerCallback(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * Returns early only when the result names an account. A cancelled flow throws from
         * getResult, and like a missing name it leads to finish.
         */
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            if (future != null) {
                try {
                    Bundle result = future.getResult();
                    if (result != null) {
                        String accountName = result.getString("authAccount");
                        if (!TextUtils.isEmpty(accountName)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Activity activity = mActivityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
