/*
 * Lowest-priority strategy, which YellowBar falls back to when no other notification is active;
 * every callback, including show and both clicks, sets the bar GONE, so reaching this strategy
 * makes the bar disappear.
 */
package com.miui.miuibbs.base.notification;

import android.view.View;

class DefaultStrategy extends AbsYellowBarStrategy {
    DefaultStrategy(YellowBar yellowBar) {
        super(yellowBar);
    }

    @Override
    public void show(boolean upToDown) {
        yellowBar.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        yellowBar.setVisibility(View.GONE);
    }

    @Override
    public void update(boolean upToDown) {
        yellowBar.setVisibility(View.GONE);
    }


    @Override
    public void onTitleClick(View v) {
        yellowBar.setVisibility(View.GONE);
    }

    @Override
    public void onRightIconClick(View v) {
        yellowBar.setVisibility(View.GONE);
    }

    /**
     * DEFAULT is the last enum constant, so this strategy sorts to the end of YellowBar's active
     * list.
     */
    @Override
    public NotificationType getNotificationType() {
        return NotificationType.DEFAULT;
    }

    @Override
    public void onDestroy() {

    }

}
