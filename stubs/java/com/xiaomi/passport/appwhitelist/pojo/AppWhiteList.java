// Stand-in for the account SDK's app white-list model (stored as JSON by the caller; no member is read).
package com.xiaomi.passport.appwhitelist.pojo;

public class AppWhiteList {
}
