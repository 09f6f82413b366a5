package com.miui.miuibbs.utility;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The object web pages reach as "JSInterface". It holds its web view weakly so a page cannot keep
 * the screen alive.
 */
public class BaseJsOperator {
    private WeakReference<WebView> mWebViewRef;

    public BaseJsOperator(WebView webView) {
        mWebViewRef = new WeakReference<WebView>(webView);
    }
}
