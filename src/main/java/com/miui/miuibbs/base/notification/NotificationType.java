package com.miui.miuibbs.base.notification;

/**
 * 通知栏类型
 * *********注意*************
 * 定义类型的优先级,请按照越靠前优先级越高原则
 */
public enum NotificationType {
    /**
     * 网络--没有网络时提示用户开启网络
     */
    NETWORK,
    /**
     * 假状态--帖子发送中,发送成功,发送失败
     */
    FAKE_STATUS,
    /**
     * 历史浏览
     */
    VIEW_HISTORY_RECORD,
    /**
     * 默认状态--平时不显示通知栏
     */
    DEFAULT
}
