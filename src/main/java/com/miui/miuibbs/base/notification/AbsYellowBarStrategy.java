/*
 * Base for the yellow bar strategies: it holds the bar they draw on, hides the bar by setting it
 * GONE, leaves update and both click callbacks empty, and lets subclasses subscribe to intent
 * messages.
 */
package com.miui.miuibbs.base.notification;

import android.view.View;

import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;

abstract class AbsYellowBarStrategy implements YellowBarStrategy {
    protected YellowBar yellowBar;

    public AbsYellowBarStrategy(YellowBar yellowBar) {
        this.yellowBar = yellowBar;
    }

    public abstract NotificationType getNotificationType();

    public abstract void onDestroy();

    @Override
    public abstract void show(boolean upToDown);

    @Override
    public void hide() {
        yellowBar.setVisibility(View.GONE);
    }

    @Override
    public void update(boolean upToDown) {

    }


    @Override
    public void onTitleClick(View v) {

    }

    @Override
    public void onRightIconClick(View v) {

    }

    /**
     * A listener registered here stays with the IntentMessageManager singleton until the subclass
     * unregisters it in onDestroy.
     */
    protected void registerListener(IntentResultEventListener listener) {
        IntentMessageManager.getInstance().registerEvent(listener);
    }

}
