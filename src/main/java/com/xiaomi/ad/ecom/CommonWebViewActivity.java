/*
 * Shows the URL passed in Intent.EXTRA_TEXT in a WebView under a title bar whose action button
 * closes the activity. JavaScript is on, and the user agent gains a HybridView marker.
 * HybridWebViewClient answers login requests, while the override here keeps http and https links
 * in this view and copies each finished page's title into the bar. Back steps through the page
 * history before leaving.
 */
package com.xiaomi.ad.ecom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xiaomi.ad.ecom.widget.TitleActionBar;
import com.xiaomi.adecom.R;
import com.xiaomi.analytics.Analytics;

public class CommonWebViewActivity extends Activity {
    private TitleActionBar titleActionBar;

    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_xiaomi_ad_ecom_activity_webview);

        titleActionBar = new TitleActionBar(getActionBar());
        titleActionBar.setImageAction(R.drawable.com_xiaomi_ad_ecom_action_bar_close_black);
        titleActionBar.setIcon(R.drawable.com_xiaomi_ad_ecom_action_bar_back_black);
        titleActionBar.setTitleTextColor(getResources().getColor(R.color.com_xiaomi_ad_ecom_dark_ink));

        // The action image closes the activity outright, whatever page history the WebView holds.
        titleActionBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        String url= i.getStringExtra(Intent.EXTRA_TEXT);

        myWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        Analytics analytics = Analytics.getInstance(getApplicationContext());
        if("release".equalsIgnoreCase(Common.DEBUG_MODE)) {
            analytics.setDebugOn(true);
        }
        // Only the mall's own pages get the native analytics object; other sites' scripts don't.
        if (ShopMallsActivity.isEcomServerUrl(url)) {
            myWebView.addJavascriptInterface(analytics, "Analytics");
        }

        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + "XiaoMi/HybridView/");
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(new HybridWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                // The "http" prefix covers both http and https links; they are loaded in this view
                // and true is returned. Other schemes return false, so the WebView handles them
                // itself.
                if (url.startsWith(Common.HTTP_SCHEME)) {
                    // Leaving the mall's server removes the Analytics interface before the next
                    // page loads.
                    if (!ShopMallsActivity.isEcomServerUrl(url)) {
                        myWebView.removeJavascriptInterface("Analytics");
                    }
                    //加载网页
                    myWebView.loadUrl(url);
                    result = true;
                }  else {
                    result = false;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String title = myWebView.getTitle();
                // An empty title keeps the previous one in the bar.
                if(!TextUtils.isEmpty(title)) {
                    titleActionBar.setTitle(title);
                }
            }
        });

        myWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the WebView history first and closes the activity only at its first
        // page.
        if (myWebView.canGoBack())
            myWebView.goBack();
        else
            super.onBackPressed();
    }
}
