/*
 * Base activity for full-screen screens. It sets the navigation style once attached to a window
 * and wraps the context with Calligraphy except on MIUI builds. It also reports page start and end
 * to MiStat under getTag(), skipping both reports while Util.needCtaPrompt is true.
 */
package com.miui.miuibbs.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.CompatUtils;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class FullScreenActivity extends AppCompatActivity implements ITag {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CompatUtils.initNavigationStyle(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Build.IS_MIUI ? newBase : CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same check in onPause keeps start and end reports paired.
        if (!Util.needCtaPrompt(this)) {
            MiStatInterface.recordPageStart(this, getTag());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!Util.needCtaPrompt(this)) {
            MiStatInterface.recordPageEnd();
        }
    }
}
