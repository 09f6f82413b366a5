package com.miui.miuibbs.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.miui.miuibbs.provider.Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * One app of the feedback app list, with the feedback forum it reports to.
 */
public class PackageListEntry {
    /**
     * Fixed entries for services that are not an installed package; they have no label or icon
     * of their own.
     */
    public static final PackageListEntry LIVE_TALK = new PackageListEntry(null, Feedback.FID_FEEDBACK_LIVETALK);
    public static final PackageListEntry MI_SIM = new PackageListEntry(null, Feedback.FID_FEEDBACK_MI_SIM);

    private String mPackageName;
    private String mFid;

    private PackageListEntry(String packageName, String fid) {
        mPackageName = packageName;
        mFid = fid;
    }

    public static ArrayList<PackageListEntry> asList(List<PackageInfo> packages) {
        ArrayList<PackageListEntry> entries = new ArrayList<PackageListEntry>();
        for (PackageInfo info : packages) {
            entries.add(new PackageListEntry(info.packageName, Feedback.getIdForPackage(info.packageName)));
        }
        return entries;
    }

    public String getFid() {
        return mFid;
    }

    /**
     * The app's label, or its package name when it is not installed; empty for a fixed entry.
     */
    public CharSequence getTitle(Context context) {
        if (mPackageName == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(mPackageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return mPackageName;
        }
    }

    /**
     * The app's icon, or the system default icon when it is not installed.
     */
    public Drawable getDrawable(Context context) {
        PackageManager pm = context.getPackageManager();
        if (mPackageName == null) {
            return pm.getDefaultActivityIcon();
        }
        try {
            return pm.getApplicationIcon(mPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
