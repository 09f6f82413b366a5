package com.miui.miuibbs.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the permission is missing and the system prompt was requested; the answer
     * then arrives in the activity's onRequestPermissionsResult with requestCode. Returns false
     * when the permission is already granted.
     */
    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        if (checkPermission(activity, permission)) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return true;
    }

    /**
     * As above, with the answer going to the fragment's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermission(Fragment fragment, String permission, int requestCode) {
        if (checkPermission(fragment.getActivity(), permission)) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return true;
    }
}
