package com.miui.miuibbs.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.miui.miuibbs.widget.RefreshWebView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class WebViewFragment extends Fragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();
    private static final String ARG_URI = "uri";
    private Uri mUri;
    /**
     * Subclasses set this from their own view in onCreateView.
     */
    protected RefreshWebView mRefreshWebView;

    public WebViewFragment() {}

    /**
     * mUri is also kept in the fragment arguments so it survives recreation.
     */
    public static WebViewFragment newInstance(Uri uri) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.mUri = uri;
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The web view is created during onCreateView, so it is ready to load here.
        super.onActivityCreated(savedInstanceState);

        if (mUri == null && getArguments() != null) {
            mUri = getArguments().getParcelable(ARG_URI);
        }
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
