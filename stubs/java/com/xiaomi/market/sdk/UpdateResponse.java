// Stand-in for the app-store update SDK's UpdateResponse (never filled: the stand-in has no updates).
package com.xiaomi.market.sdk;

public class UpdateResponse {
}
