/*
 * Mutable record of device and app fields; strings start empty and appVersionCode starts at -1, so
 * unset fields are not null.
 */
package com.xiaomi.mobilestats.data;

public class MobileInfo {
	public String OSVersion = "";
	public String OSSysVersion = "";
	public String phoneModel = "";
	public String deviceId = "";
	public String macID = "";
	public String networkOperator = "";
	public String appChannel = "";
	public String appKey = "";
	public int appVersionCode = -1;
	public String appVersionName="";
	public String sessionId = "";
	public String imei = "";
	public String package_name = "";
}
