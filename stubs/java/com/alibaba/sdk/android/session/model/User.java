// Stand-in for the Alibaba Baichuan SDK's User.
package com.alibaba.sdk.android.session.model;

public class User {
    public String nick;
    public String avatarUrl;
}
