/*
 * Shows a one-off tip about browsing history. After construction it shows itself if the default
 * preference "view_history_record" is still true. Tapping the right icon removes the bar and
 * stores false, so the tip does not return.
 */
package com.miui.miuibbs.base.notification;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.PreferencesUtil;

class ViewHistoryRecordStrategy extends AbsYellowBarStrategy {
    private static final String KEY_VIEW_HISTORY_RECORD = "view_history_record";

    ViewHistoryRecordStrategy(@NonNull YellowBar yellowBar) {
        super(yellowBar);
        // Deferred with post so the show request comes after initYellowBarTypes has registered
        // this strategy with the bar.
        yellowBar.post(new Runnable() {
            @Override
            public void run() {
                if (isNeedShowTip()) {
                    yellowBar.show(ViewHistoryRecordStrategy.this, false);
                }
            }
        });
    }

    @Override
    public void show(boolean upToDown) {
        yellowBar.setBackGroundColor(R.color.fake_status_no_network_bg);
        yellowBar.setTitle(R.string.view_history_record_tip);
        yellowBar.setTitleColor(R.color.white);
        yellowBar.setRightIcon(R.drawable.action_bar_close_white);
        yellowBar.setVisibility(View.VISIBLE);
    }

    private boolean isNeedShowTip() {
        // Defaults to true, so the tip shows until the key is first written.
        return PreferencesUtil.getDefaultPreferences(BbsApplication.getContext()).getBoolean(KEY_VIEW_HISTORY_RECORD, true);
    }

    /**
     * Nothing to reset; whether the tip comes back depends only on the stored flag.
     */
    @Override
    public void hide() {
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
    }

    @Override
    public void onRightIconClick(View v) {
        yellowBar.hide(ViewHistoryRecordStrategy.this, false);
        saveFlagOnRightIconClick();
        super.onRightIconClick(v);
    }

    private void saveFlagOnRightIconClick() {
        SharedPreferences tPreferences = PreferencesUtil.getDefaultPreferences(BbsApplication.getContext());
        SharedPreferences.Editor tEditor = tPreferences.edit();
        // apply writes the preference asynchronously, while the in-memory value is false at once.
        tEditor.putBoolean(KEY_VIEW_HISTORY_RECORD, false);
        tEditor.apply();
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.VIEW_HISTORY_RECORD;
    }

    @Override
    public void onDestroy() {
    }
}
