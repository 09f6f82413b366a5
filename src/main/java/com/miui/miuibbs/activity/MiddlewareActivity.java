package com.miui.miuibbs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.miui.miuibbs.util.ActionUtil;

/**
 * Receives VIEW links from outside and hands them to ActionUtil.viewUrl, which opens the matching
 * screen in a new task. It shows nothing itself and closes at once.
 */
public class MiddlewareActivity extends FullScreenActivity {
    private static final String TAG = "MiddlewareActivity";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            ActionUtil.viewUrl(this, data.toString(), Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        finish();
    }
}
