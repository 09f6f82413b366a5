/*
 * Shows a no-network bar. On construction, and again on every hide, it checks connectivity and
 * asks the bar to show it while offline. A listener on "net_status_change" messages fades the bar
 * out on "connected" and shows it on "disconnected". show checks connectivity once more, so a show
 * request that arrives on a live connection hides the bar instead.
 */
package com.miui.miuibbs.base.notification;

import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.util.NetWorkStatusManager;

import java.util.HashMap;

class NetworkStrategy extends AbsYellowBarStrategy {

    NetworkStrategy(@NonNull YellowBar yellowBar) {
        super(yellowBar);
        registerListener(mNetStatusChangeListener);
        // Posted so the first check runs after the current call returns, once initYellowBarTypes
        // has put this strategy into the lists that YellowBar.show checks.
        yellowBar.post(new Runnable() {
            @Override
            public void run() {
                checkNetwork();
            }
        });
    }

    private void checkNetwork() {
        if (isNotNetworkConnected()) {
            yellowBar.show(NetworkStrategy.this, false);
        }
    }

    @Override
    public void show(boolean upToDown) {
        if (isNotNetworkConnected()) {
            yellowBar.setBackGroundColor(R.color.fake_status_no_network_bg);
            yellowBar.setTitle(R.string.no_network_hint);
            yellowBar.setTitleColor(R.color.white);
            yellowBar.setRightIcon(R.drawable.action_bar_close_white);
            yellowBar.setVisibility(View.VISIBLE);
        } else {
            // The connection is back by the time show runs, so the strategy removes itself, fading
            // if upToDown is true.
            yellowBar.hide(NetworkStrategy.this, upToDown);
        }
    }

    @Override
    public void hide() {
        checkNetwork();
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        // A tap on the title opens the system data roaming settings screen, started from the
        // tapped view's context.
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        v.getContext().startActivity(intent);
    }

    @Override
    public void onRightIconClick(View v) {
        yellowBar.hide(NetworkStrategy.this, false);
        super.onRightIconClick(v);
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.NETWORK;
    }

    @Override
    public void onDestroy() {
        IntentMessageManager.getInstance().unRegisterEvent(mNetStatusChangeListener);
    }


    private IntentResultEventListener mNetStatusChangeListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> msg) {
            String tNetStatus = msg.get("net_status");
            // Other net_status values are ignored; "connected" fades this strategy out with no
            // delay.
            if (TextUtils.equals(tNetStatus, "connected")) {
                yellowBar.hide(NetworkStrategy.this, true);
            } else if (TextUtils.equals(tNetStatus, "disconnected")) {
                yellowBar.show(NetworkStrategy.this, false);
            }
        }

        @Override
        public String getKeyIdentifier() {
            return "net_status_change";
        }
    };

    private boolean isNotNetworkConnected() {
        // updateIsNetworkConnected runs first so the read that follows reflects the state at this
        // call.
        NetWorkStatusManager.getInstance().updateIsNetworkConnected();
        return NetWorkStatusManager.getInstance().isNotNetworkConnected();
    }
}
