// Stand-in for the account SDK's app white-list reply model: the fields its caller reads.
package com.xiaomi.passport.appwhitelist.pojo;

public class AppWhiteListResponse {
    public int code;
    public String result;
    public AppWhiteList appWhiteList;
}
