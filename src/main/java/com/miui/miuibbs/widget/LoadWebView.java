/*
 * A WebView that reports page completion by hooking invalidate. On every redraw where the content
 * height is above zero, it calls the registered LoadCallback with itself and its current URL.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LoadWebView extends WebView {
    public LoadWebView(Context context) {
        this(context, null);
    }

    public LoadWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private LoadCallback mLoadCallback;

    public void setWebLoadCallback(LoadCallback loadCallback){
        mLoadCallback = loadCallback;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Fires on each such invalidate, so the callback can run many times per page; a callback
        // must be registered before content appears.
        if(getContentHeight() > 0) {
            mLoadCallback.onPageFinished(this,getUrl());
        }
    }

    public interface LoadCallback{
        void onPageFinished(WebView view, String url);
    }
}
