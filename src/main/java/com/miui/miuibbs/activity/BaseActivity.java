/*
 * Base screen that sets the app's navigation style once attached to a window, and wraps its base
 * context with the Calligraphy font library except on MIUI builds.
 */
package com.miui.miuibbs.activity;

import android.app.Activity;
import android.content.Context;

import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.CompatUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the framework-action-bar screens.
 */
public abstract class BaseActivity extends Activity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CompatUtils.initNavigationStyle(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // MIUI builds get the context unwrapped; elsewhere the wrapper applies Calligraphy's font
        // handling to inflated views.
        super.attachBaseContext(Build.IS_MIUI ? newBase : CalligraphyContextWrapper.wrap(newBase));
    }
}
