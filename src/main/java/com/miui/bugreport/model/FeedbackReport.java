/*
 * Models one feedback report and converts it between an Android Parcel, a one-line JSON summary
 * and files on disk. writeToJson and toString build the summary JSON, saveToDraft writes it plus
 * basic system data to draft paths, and loadSummaryFromZip rebuilds a report from the summary.txt
 * entry of a zip using the same keys. App name, package and version keys appear only when
 * Utils.isAppFeedback accepts the type, and appServerId only for type 8, on both the write and
 * read side. All fields are public and mutable.
 */
package com.miui.bugreport.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.bugreport.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackReport implements Parcelable {

    public String mDescription;
    // 问题类型
    public int mType;
    // 问题日期
    public String mTimeStamp = Utils.formatDateString(System.currentTimeMillis());
    // 应用编号
    public int mAppServerId;
    // 应用名称
    public String mAppTitle;
    // 包名
    public String mPackageName;
    // 版本名
    public String mAppVersionName;
    // 版本号
    public int mAppVersionCode;
    // APP ID
    public int mAppId;
    // 消息标签
    public int mMsgTagId;
    // 截图路径
    public List<String> mScreenshotPathList;
    // 论坛标题
    public String mForumTitle;
    // 论坛语言
    public String mForumLang;
    // 论坛图片链接
    public String mForumImageUrls;

    /**
     * Blank report with empty strings, an empty mutable screenshot list and fixed defaults for
     * type, app id and message tag; loadSummaryFromZip starts from this, so keys it does not read
     * keep these values.
     */
    public FeedbackReport() {
        mPackageName = "";
        mAppTitle = "";
        mAppVersionName = "";
        mAppVersionCode = 0;
        mAppServerId = 0;
        mMsgTagId = 1;
        mDescription = "";
        // 其它
        mType = 6;
        mAppId = 2;
        mForumTitle = "";
        mForumLang = "";
        mForumImageUrls = "";
        mScreenshotPathList = new ArrayList<String>();
    }

    /**
     * The list is kept by reference, so later changes by the caller show up in the report; the
     * forum fields are not assigned and stay null.
     */
    public FeedbackReport(int type, String description, List<String> imagePathList, String appTitle,
            String packageName, String appVersionName, int appVersionCode, int appServerId,
            int appId, int msgTagId) {
        mType = type;
        mDescription = description;
        mScreenshotPathList = imagePathList;
        mAppTitle = appTitle;
        mPackageName = packageName;
        mAppVersionName = appVersionName;
        mAppVersionCode = appVersionCode;
        mAppServerId = appServerId;
        mAppId = appId;
        mMsgTagId = msgTagId;
    }

    /**
     * Must read in exactly the order writeToParcel writes: five ints, five strings, the string
     * list, then two forum strings. mForumImageUrls is not in the parcel, so it comes back empty.
     */
    public FeedbackReport(Parcel source) {
        mType = source.readInt();
        mAppServerId = source.readInt();
        mAppId = source.readInt();
        mAppVersionCode = source.readInt();
        mMsgTagId = source.readInt();
        mDescription = source.readString();
        mAppTitle = source.readString();
        mAppVersionName = source.readString();
        mPackageName = source.readString();
        mTimeStamp = source.readString();
        // readStringList fills an existing list, so one is created first.
        mScreenshotPathList = new ArrayList<String>();
        source.readStringList(mScreenshotPathList);
        mForumTitle = source.readString();
        mForumLang = source.readString();
        mForumImageUrls = "";
    }

    /**
     * Shallow copy: the screenshot list is shared with source, so adding a path to one adds it to
     * both. mTimeStamp is not copied; the copy keeps its own creation time from the field
     * initializer.
     */
    public FeedbackReport(FeedbackReport source) {
        mType = source.mType;
        mDescription = source.mDescription;
        mScreenshotPathList = source.mScreenshotPathList;
        mAppTitle = source.mAppTitle;
        mPackageName = source.mPackageName;
        mAppVersionName = source.mAppVersionName;
        mAppVersionCode = source.mAppVersionCode;
        mAppServerId = source.mAppServerId;
        mAppId = source.mAppId;
        mMsgTagId = source.mMsgTagId;
        mForumTitle = source.mForumTitle;
        mForumLang = source.mForumLang;
        mForumImageUrls = source.mForumImageUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mAppServerId);
        dest.writeInt(mAppId);
        dest.writeInt(mAppVersionCode);
        dest.writeInt(mMsgTagId);
        dest.writeString(mDescription);
        dest.writeString(mAppTitle);
        dest.writeString(mAppVersionName);
        dest.writeString(mPackageName);
        dest.writeString(mTimeStamp);
        dest.writeStringList(mScreenshotPathList);
        dest.writeString(mForumTitle);
        dest.writeString(mForumLang);
    }

    /**
     * Factory that Parcel and Bundle use to rebuild a report through the Parcel constructor and to
     * size typed arrays.
     */
    public static final Creator<FeedbackReport> CREATOR = new Creator<FeedbackReport>() {
        @Override
        public FeedbackReport createFromParcel(Parcel source) {
            return new FeedbackReport(source);
        }

        @Override
        public FeedbackReport[] newArray(int size) {
            return new FeedbackReport[size];
        }
    };

    /**
     * Returns null when the zip cannot be opened, has no summary.txt entry, or the JSON lacks a
     * required key, including the app keys for app feedback. Screenshot paths and the message tag
     * are not read, so they keep the defaults.
     */
    public static FeedbackReport loadSummaryFromZip(String zipPath) {
        ZipFile zf = null;
        InputStream is = null;
        BufferedReader reader = null;

        try {
            zf = new ZipFile(new File(zipPath));
            Enumeration<?> zipEntries = zf.entries();
            ZipEntry ze = null;

            // Stops on summary.txt; reaching the last entry without a match clears ze. Example:
            // entries a.png, summary.txt stop on the second; entries a.png, b.log end with ze
            // null. An empty zip skips the loop and leaves ze null too.
            while (zipEntries.hasMoreElements()) {
                ze = ((ZipEntry)zipEntries.nextElement());
                if (ze.getName().equals("summary.txt")) {
                    break;
                }

                if (!zipEntries.hasMoreElements()) {
                    ze = null;
                    break;
                }

            }

            if (ze != null) {
                is = zf.getInputStream(ze);
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // Only the first line is parsed, so the summary must be single-line JSON, as
                // toString produces.
                String s = reader.readLine();

                JSONObject json = new JSONObject(s);
                FeedbackReport report = new FeedbackReport();

                report.mDescription = json.getString("content");
                report.mAppId = json.getInt("appId");
                report.mTimeStamp = json.getString("timestamp");

                String problemType = json.getString("problemTypeNumString");
                // The type is stored as a string and mapped back through Utils, matching
                // convertReportTypeToString in writeToJson.
                report.mType = Utils.convertStringToReportType(problemType);
                report.mForumTitle = json.optString("forumTitle", "");
                report.mForumLang = json.optString("forumLang", "");
                report.mForumImageUrls = json.optString("forumImg", "");
                // getString and getInt throw on a missing key, so an app-feedback summary lacking
                // any of these four keys makes the load return null.
                if (Utils.isAppFeedback(report.mType)) {
                    report.mAppTitle = json.getString("appName");
                    report.mPackageName = json.getString("packageName");
                    report.mAppVersionName = json.getString("appVersionName");
                    report.mAppVersionCode = json.getInt("appVersionCode");
                }

                // 论坛转移
                if (report.mType == 8) {
                    report.mAppServerId = json.getInt("appServerId");
                }
                // The finally block still runs after this return, closing the reader, stream and
                // zip.
                return report;
            }
        } catch (IOException e) {
            // Failures are only printed; the method then falls through to return null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Returns true at the first entry whose name ends, ignoring case, in png, jpeg, jpg or bmp, so
     * shot.PNG matches. Returns false for no such entry, an empty zip, or any IOException such as
     * a missing file.
     */
    public static boolean zipHasScreenshot(String zipPath) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(new File(zipPath));
            Enumeration<?> zipEntries = zf.entries();
            ZipEntry ze = null;
            while (zipEntries.hasMoreElements()) {
                ze = ((ZipEntry)zipEntries.nextElement());
                String nameToLower = ze.getName().toLowerCase();
                if (nameToLower.endsWith("png")
                        || nameToLower.endsWith("jpeg")
                        || nameToLower.endsWith("jpg")
                        || nameToLower.endsWith("bmp")) {
                    return true;
                }

                if (!zipEntries.hasMoreElements()) {
                    break;
                }
            }

        } catch (IOException e) {
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    public int getType() {
        return mType;
    }

    /**
     * Replaces the file's content with data in the platform default charset, since
     * FileOutputStream without append truncates. IOExceptions, including a missing parent
     * directory, are swallowed, so callers get no failure signal.
     */
    public void saveToFile(String desPath, String data) {
        File f = new File(desPath);
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            os = new FileOutputStream(f);
            writer = new OutputStreamWriter(os);
            writer.append(data);
            writer.flush();
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The two writes are independent, so one file can be written while the other silently fails.
     */
    public void saveToDraft(Context context) {
        saveToFile(Utils.getDraftSummaryPath(), this.toString());
        saveToFile(Utils.getDraftSysVersionPath(),
                ReportBasicData.writeToJson(context, mAppId, false).toString());
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        writeToJson(json);
        return json.toString();
    }

    /**
     * Adds keys to the caller's object, keeping whatever it already holds. problemType and
     * msgTagid are written but not read back by loadSummaryFromZip. On a JSONException the
     * remaining keys are skipped and the error is only printed.
     */
    public void writeToJson(JSONObject json) {
        try {
            json.put("content", mDescription);
            json.put("problemTypeNumString", Utils.convertReportTypeToString(mType));
            json.put("appId", mAppId);
            json.put("timestamp", mTimeStamp);
            json.put("problemType", Utils.getProblemType(mType, mAppServerId));
            json.put("msgTagid", mMsgTagId);
            json.put("forumTitle", mForumTitle);
            json.put("forumLang", mForumLang);
            json.put("forumImg", mForumImageUrls);
            if (Utils.isAppFeedback(mType)) {
                json.put("appName", mAppTitle);
                json.put("packageName", mPackageName);
                json.put("appVersionName", mAppVersionName);
                json.put("appVersionCode", mAppVersionCode);
            }

            // 论坛转移
            if (mType == 8) {
                // Same type 8 condition as in loadSummaryFromZip, so appServerId round-trips only
                // for that type.
                json.put("appServerId", mAppServerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
