/*
 * Holds one application's icon, title, package name, version name and code, and server number,
 * with no behaviour of its own.
 */
package com.miui.bugreport.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    /** 应用图标 */
    public Drawable icon;
    /** 应用名 */
    public String appTitle;
    /** 包名 */
    public String packageName;
    /** 版本名 */
    public String versionName;
    /** 版本号 */
    public int versionCode;
    /** 应用编号 */
    public int serverId;

}
