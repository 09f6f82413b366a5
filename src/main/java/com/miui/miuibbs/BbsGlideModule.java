/*
 * Sets Glide's bitmap decode format once, from the device's memory state when the module is
 * applied. When the system reports low memory it prefers RGB_565, otherwise ARGB_8888, and it logs
 * the choice. No custom components are registered.
 */
package com.miui.miuibbs;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class BbsGlideModule implements GlideModule {

    private static final String TAG = BbsGlideModule.class.getSimpleName();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ActivityManager tActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an activity service no decode format is set, so Glide keeps its own default.
        if (tActivityManager != null) {
            ActivityManager.MemoryInfo tMemoryInfo = new ActivityManager.MemoryInfo();
            tActivityManager.getMemoryInfo(tMemoryInfo);
            builder.setDecodeFormat(tMemoryInfo.lowMemory ? DecodeFormat.PREFER_RGB_565 : DecodeFormat
                    .PREFER_ARGB_8888);
            Log.i(TAG, "GlideModule DecodeFormat: "
                    + (tMemoryInfo.lowMemory ? "RGB_565" : "ARGB_8888"));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
