package com.miui.miuibbs.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miui.miuibbs.BuildConfig;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.RefreshWebView;

import java.util.Map;

/**
 * Built-in browser for the pages ActionUtil.viewUrl cannot open natively. The page loads after the
 * account cookie has been set for its url, when that is on the forum's host. Links go through
 * ActionUtil.viewUrl first; what it does not take is loaded here.
 */
public class CommonWebViewActivity extends SwipeBaseActivity {
    private static final String TAG = "CommonWebViewActivity";

    private RefreshWebView mRefreshWebView;
    private Uri mUri;
    private Map<String, String> mCookie;
    private LoadCookieAsyncTask mLoadCookieTask;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);

        mUri = getIntent().getData();
        if (mUri == null) {
            finish();
            return;
        }

        mRefreshWebView = (RefreshWebView) findViewById(R.id.refresh_widget);
        mRefreshWebView.setProgressBar((ProgressBar) findViewById(android.R.id.progress));
        mRefreshWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // viewUrl returns false only when nothing else took the url, so the page loads it.
                return ActionUtil.viewUrl(CommonWebViewActivity.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });

        mLoadCookieTask = new LoadCookieAsyncTask() {
            @Override
            protected void onPostExecute(Object object) {
                if (isCancelled() || !Util.isActivityAvailable(CommonWebViewActivity.this)) {
                    return;
                }
                mCookie = (Map<String, String>) object;
                String url = mUri.toString();
                String[] cookies = HttpUtil.buildCookieArray(mCookie);
                // The account's session goes only to the forum's own hosts, never to other sites.
                if (cookies != null && (BuildConfig.AUTHORITY_MIUI.equals(mUri.getHost())
                        || UriUtil.getRemoteAuthority().getHost().equals(mUri.getHost()))) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    for (String cookie : cookies) {
                        cookieManager.setCookie(url, cookie);
                    }
                }
                mRefreshWebView.loadUrl(url);
            }
        };
        mLoadCookieTask.execute(this);
    }

    /**
     * The account cookie, or null before it has loaded or without a forum account.
     */
    public Map<String, String> getCookie() {
        return mCookie;
    }

    @Override
    public void onBackPressed() {
        if (mRefreshWebView != null && mRefreshWebView.canGoBack()) {
            mRefreshWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadCookieTask != null) {
            mLoadCookieTask.cancel(true);
        }
        if (mRefreshWebView != null) {
            mRefreshWebView.destroy();
        }
        super.onDestroy();
    }
}
