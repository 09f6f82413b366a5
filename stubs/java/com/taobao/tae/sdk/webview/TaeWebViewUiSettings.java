// Stand-in for the Taobao TAE SDK's TaeWebViewUiSettings.
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
    public String title;
}
