/*
 * Launches the system camera to save a photo into a newly created temporary file, and reports a
 * denied camera permission. takePhotoInternal builds the capture intent only when a camera app
 * exists and the file was created; takePhoto then starts it for a result and returns that file.
 * The caller must keep the returned file, since the camera writes the image to that file's URI.
 */
package com.miui.miuibbs.util;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.miui.miuibbs.utility.IntentExtra;

import java.io.File;
import java.io.IOException;

import me.nereo.multi_image_selector.utils.FileUtils;

public class CameraUtil {
    /**
     * Returns the temp file, or null when it could not be created. If no camera app exists, the
     * file is still returned although no camera starts.
     */
    public static File takePhoto(Fragment fragment, int failureStringRes) {
        boolean goodShot = true;
        File target = null;
        Intent shot = null;
        try {
            target = FileUtils.createTmpFile(fragment.getActivity());
            shot = takePhotoInternal(fragment.getActivity(), target);
        } catch (IOException ex) {
            ex.printStackTrace();
            goodShot = false;
        }
        if (shot != null) {
            fragment.startActivityForResult(shot, IntentExtra.REQUEST_TAKE_PHOTO);
        }
        // The toast shows only after an IOException; a missing camera app shows nothing.
        if (!goodShot) {
            Toast.makeText(fragment.getActivity(), fragment.getString(failureStringRes), Toast.LENGTH_SHORT).show();
        }
        return goodShot ? target : null;
    }

    /**
     * As takePhoto(Fragment, int), for an activity: the result comes to the activity with request
     * code 18.
     */
    public static File takePhoto(android.app.Activity activity, int failureStringRes) {
        File target = null;
        Intent shot = null;
        try {
            target = FileUtils.createTmpFile(activity);
            shot = takePhotoInternal(activity, target);
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(activity, activity.getString(failureStringRes), Toast.LENGTH_SHORT).show();
            // Unlike the fragment variant, this returns at once on failure.
            return null;
        }
        if (shot != null) {
            activity.startActivityForResult(shot, IntentExtra.REQUEST_TAKE_PHOTO);
        }
        return target;
    }

    /**
     * The camera permission asked for with request code 1: a refusal is told with a toast; once
     * granted, the next tap takes the photo.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read; an empty array, as from an interrupted request,
        // shows nothing.
        if (requestCode == 1 && context != null && grantResults.length > 0
                && grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getString(com.miui.miuibbs.R.string.permission_denied,
                    context.getString(com.miui.miuibbs.R.string.permission_display_camera)), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(fragment.getActivity(), requestCode, permissions, grantResults);
    }

    private static Intent takePhotoInternal(Context context, File target) {
        Intent shot = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // All three conditions must hold; otherwise null tells takePhoto not to start anything.
        if (shot.resolveActivity(context.getPackageManager()) != null && target != null && target.exists()) {
            shot.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
        } else {
            shot = null;
        }
        return shot;
    }
}
