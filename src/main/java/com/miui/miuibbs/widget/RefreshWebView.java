/*
 * Wraps a WebView in the pull-to-refresh container from RefreshableViewBase and ties page loading
 * to that container and to an optional progress bar and empty view. A pull starts reload, and the
 * inner client ends the refresh when a page finishes. Load errors set mErrorOccurred, which swaps
 * the empty view in for the page. The chrome client swaps them back at full progress only while
 * that flag is clear, so loadUrl, reload and goBack clear it first. File-chooser requests store a
 * WebView callback and open an image picker, and onReceiveFile answers and clears that stored
 * callback.
 */
package com.miui.miuibbs.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.BaseJsOperator;
import com.miui.miuibbs.utility.Util;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class RefreshWebView extends RefreshableViewBase<ScrollableWebView> implements View.OnLongClickListener {

    private boolean mErrorOccurred = false;
    private View emptyView;

    private ScrollableWebView mWebView;
    private ProgressBar mProgressBar;

    private ValueCallback<Uri> mUploadUriCallbackLegacy;
    private ValueCallback<Uri[]> mUploadUriCallback;
    private WebViewClientWrapper webViewClientWrapper;

    /**
     * Each download the page triggers is passed by URL alone to ActionUtil.startDownload; user
     * agent, disposition, MIME type and length go unused.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            ActionUtil.startDownload(getContext(), url);
            // Only the english build channel closes the page after a download
            if ("default channel".equals("english")) {
                ((Activity) getContext()).finish();
            }
        }
    };

    /**
     * When the view is built in code, no layout inflater calls onFinishInflate, so it is called
     * here after the layout is inflated; without it mWebView would stay null.
     */
    public RefreshWebView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_webview, this);
    }

    /**
     * Runs once the child views exist, so getRefreshableView already returns the
     * ScrollableWebView; every setting and listener here must be in place before the first
     * loadUrl.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mWebView = getRefreshableView();
        mWebView.setDownloadListener(downloadListener);
        webViewClientWrapper = new WebViewClientWrapper();
        mWebView.setWebViewClient(webViewClientWrapper);
        mWebView.setWebChromeClient(new CommonWebChromeClient());
        mWebView.setOnLongClickListener(this);
        // Page scripts reach BaseJsOperator through the global name JSInterface, which depends on
        // JavaScript being enabled just below.
        mWebView.addJavascriptInterface(new BaseJsOperator(mWebView), "JSInterface");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // The suffix is appended to the WebView's default agent, so pages can detect this app
        // while the stock tokens stay.
        settings.setUserAgentString(settings.getUserAgentString() + " XiaoMi/HybridView/");
        settings.setTextZoom(getResources().getInteger(R.integer.webpage_text_zoom_rate));

        if (Build.VERSION.SDK_INT >= 19) {
            // Remote inspection of page content is turned on only when the installed app carries
            // FLAG_DEBUGGABLE.
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Replaces the base check entirely. A pull may start only when refreshing is enabled, the page
     * is at scroll offset 0, and neither horizontal probe reports room to scroll. Both probe
     * arguments are positive (1 and 3), so both ask about scrolling toward the right.
     */
    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        boolean disableTouch = mWebView.canScrollHorizontally(View.SCROLL_AXIS_HORIZONTAL)
                || mWebView.canScrollHorizontally(View.SCROLL_AXIS_HORIZONTAL + View.SCROLL_AXIS_VERTICAL);
        if (!isRefreshable() || disableTouch || mWebView.getScrollY() != 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        reload();
    }

    // Consume long clicks so the web page shows no context menu
    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        this.emptyView.setVisibility(GONE);
    }

    /**
     * True only while an empty view is set and actually on screen, which isShown requires of the
     * view and all its ancestors.
     */
    public boolean isEmpty() {
        return emptyView != null && emptyView.isShown();
    }

    /**
     * The given client is wrapped so that error handling and refresh completion keep running.
     * Passing null removes the wrapper as well, so page errors and finishes then no longer update
     * this view.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClientWrapper = webViewClient != null ? new WebViewClientWrapper(webViewClient) : null;
        mWebView.setWebViewClient(webViewClientWrapper);
    }

    /**
     * Offline, nothing loads and refreshComplete retracts the pull header at once. Online, the
     * current load is stopped before reloading, and the error flag is cleared so the next full
     * progress can show the page again.
     */
    public void reload() {
        if (Util.isNetworkConnected(getContext())) {
            mWebView.stopLoading();
            mWebView.reload();
            mErrorOccurred = false;
        } else {
            UiUtil.showToast(getContext(), R.string.network_is_unavailable);
            refreshComplete();
        }
    }

    public void loadUrl(String url) {
        mErrorOccurred = false;
        mWebView.loadUrl(url);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mErrorOccurred = false;
        mWebView.goBack();
    }

    /**
     * mWebView is null afterwards, so this must be the last call; any other method here that
     * touches the WebView would fail.
     */
    public void destroy() {
        UiUtil.terminateWebView(mWebView);
        mWebView = null;
    }

    /**
     * An empty or null list answers the pending callback with null, the newer callback first.
     * Otherwise API level 21 and above get one file URI per path (two paths give a two-element
     * array), while older levels get only the first path's URI. Each callback is cleared after a
     * result, so it is answered once.
     */
    public void onReceiveFile(List<String> path) {
        if (path == null || path.size() == 0) {
            if (mUploadUriCallback != null) {
                mUploadUriCallback.onReceiveValue(null);
            } else if (mUploadUriCallbackLegacy != null) {
                mUploadUriCallbackLegacy.onReceiveValue(null);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                if (mUploadUriCallback != null) {
                    Uri[] results = new Uri[path.size()];
                    for (int i = 0; i < path.size(); i++) {
                        results[i] = UriUtil.buildFileUri(path.get(i));
                    }
                    mUploadUriCallback.onReceiveValue(results);
                    mUploadUriCallback = null;
                }
            } else {
                if (mUploadUriCallbackLegacy != null) {
                    mUploadUriCallbackLegacy.onReceiveValue(UriUtil.buildFileUri(path.get(0)));
                    mUploadUriCallbackLegacy = null;
                }
            }
        }
    }

    /**
     * Always does this view's own error and refresh bookkeeping and forwards each callback to the
     * wrapped client when one is set; without one, URL loading and request interception fall back
     * to WebViewClient defaults.
     */
    private class WebViewClientWrapper extends WebViewClient {

        private WebViewClient webViewClient;

        public WebViewClientWrapper() {
            // do nothing
        }

        public WebViewClientWrapper(WebViewClient client) {
            this.webViewClient = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return webViewClient != null ?
                    webViewClient.shouldOverrideUrlLoading(view, url) :
                    super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return webViewClient != null ?
                    webViewClient.shouldInterceptRequest(view, url) :
                    super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webViewClient != null) {
                webViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (webViewClient != null) {
                webViewClient.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        /**
         * The empty view replaces the WebView only when one was set, but the flag is raised either
         * way so that full progress will not undo the swap.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mErrorOccurred = true;
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
                view.setVisibility(GONE);
            }

            if (webViewClient != null) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * The refresh header is retracted for every finished page, failed or not, but the wrapped
         * client only hears of pages that loaded without error.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            refreshComplete();
            if (webViewClient != null && !mErrorOccurred) {
                webViewClient.onPageFinished(view, url);
            }
        }
    }

    private class CommonWebChromeClient extends WebChromeClient {

        private static final int PROGRESS_FINISHED = 100;

        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            if (newProgress == PROGRESS_FINISHED) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(GONE);
                }
                if (!mErrorOccurred && emptyView != null) {
                    emptyView.setVisibility(GONE);
                    view.setVisibility(VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        // Legacy file chooser entry points, all ending in the three-argument variant
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, null);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }

        /**
         * The legacy callback takes a single URI, which is why onReceiveFile passes it only the
         * first path.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadUriCallbackLegacy = valueCallback;
            ActionUtil.pickImage((Activity) getContext(), 1);
        }

        /**
         * Returning true tells the WebView that this code now owns the callback and will answer
         * it; onReceiveFile does so with the picked paths or with null.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadUriCallback = filePathCallback;
            ActionUtil.pickImage((Activity) getContext(), 1);
            return true;
        }
    }
}
