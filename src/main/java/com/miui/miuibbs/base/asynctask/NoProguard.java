package com.miui.miuibbs.base.asynctask;

/**
 * 与该接口有关的类都不能被混淆，所有子类都保持原名
 */
public interface NoProguard {

}
