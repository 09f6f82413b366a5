package com.miui.miuibbs.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.miui.miuibbs.widget.RefreshWebView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class WebViewFragment extends Fragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();
    private Uri mUri;
    /**
     * Subclasses set this from their own view in onCreateView.
     */
    protected RefreshWebView mRefreshWebView;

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
        // The web view is created during onCreateView, so it is ready to load here.
        super.onActivityCreated(savedInstanceState);

        if (mUri != null && mRefreshWebView != null) {
            mRefreshWebView.loadUrl(mUri.toString());
        }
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
