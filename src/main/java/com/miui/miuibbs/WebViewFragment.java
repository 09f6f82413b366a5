package com.miui.miuibbs;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class WebViewFragment extends android.webkit.WebViewFragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();
    private Uri mUri;

    public WebViewFragment() {}

    /**
     * mUri is held only on the field and is not saved in the instance state.
     */
    public static WebViewFragment newInstance(Uri uri) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.mUri = uri;

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The WebView is created during onCreateView, so it is ready to load here.
        super.onActivityCreated(savedInstanceState);

        WebView view = getWebView();
        view.loadUrl(mUri.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with recordPageEnd in onPause.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
}
