/*
 * Forwards each WebView scroll change to at most one listener, after the base class has handled
 * it. Setting a callback replaces the previous one, and null stops the reports.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll changes to one callback.
 */
public class ScrollableWebView extends WebView {

    /**
     * Receives the new horizontal (l) and vertical (t) scroll offsets and the previous ones (oldl,
     * oldt), in pixels.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the WebView finishes its own scroll handling before the
        // callback sees the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }
}
