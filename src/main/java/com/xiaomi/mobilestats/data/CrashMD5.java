/*
 * Plain holder pairing an md5 string with an int crash count; the no-argument constructor leaves
 * them null and 0.
 */
package com.xiaomi.mobilestats.data;

public class CrashMD5 {
	 String md5;
	 int crashNum;
	public CrashMD5(String md5, int corruptionTimes) {
		super();
		this.md5 = md5;
		this.crashNum = corruptionTimes;
	}
	public CrashMD5(){}
	public int getCrashNum() {
		return crashNum;
	}
	public String getMd5() {
		return md5;
	}
	public void setCrashNum(int corruptionTimes) {
		this.crashNum = corruptionTimes;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	

}
