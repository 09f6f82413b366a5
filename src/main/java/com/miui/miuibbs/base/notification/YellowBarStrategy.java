/*
 * Contract between YellowBar and each notification kind: its priority type, how to draw, reset and
 * refresh itself, how to react to taps, and cleanup when the bar is detached.
 */
package com.miui.miuibbs.base.notification;

import android.view.View;

public interface YellowBarStrategy {
    public NotificationType getNotificationType();

    public void onDestroy();

    /**
     * 显示
     */
    public void show(boolean upToDown);

    /**
     * 隐藏
     */
    public void hide();

    /**
     * 更新状态
     */
    public void update(boolean upToDown);

    /**
     * 状态显示文字的点击操作
     */
    public void onTitleClick(View v);


    /**
     * 状态显示右边图标的点击事件
     */
    public void onRightIconClick(View v);
}
