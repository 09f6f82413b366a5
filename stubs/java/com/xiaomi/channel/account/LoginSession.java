// Stand-in for the messenger account SDK's LoginSession: the fields the app reads.
package com.xiaomi.channel.account;

public class LoginSession {
    public String miid;
    public String sid;
    public String tokenV3;
}
