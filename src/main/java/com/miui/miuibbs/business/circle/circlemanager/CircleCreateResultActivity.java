/*
 * Shows the page that follows a successful circle creation. The white theme and light status bar
 * are set before super.onCreate, then the result layout and the default left title are applied.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.os.Bundle;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.util.UiUtil;

public class CircleCreateResultActivity extends SwipeBaseActivity {
    public static final String TAG = CircleCreateResultActivity.class.getSimpleName();

    @Override
    public String getTag() {
        return TAG;
    }

    private void changeTheme() {
        setTheme(R.style.AppCompatWhite);
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create_result);
        setLeftTitleStyle();
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
