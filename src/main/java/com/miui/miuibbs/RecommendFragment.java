/*
 * Shows the recommended-content page in a pull-to-refresh web view on the main tab screen. The
 * page URL is built from the API path registry in onCreate. A cookie task is started for that URL,
 * and onActivityCreated loads it once the view exists. The web view is wired to the host's tab bar
 * and a back-to-top hint, and page visits are recorded with MiStat between resume and pause.
 */
package com.miui.miuibbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.fragment.WebViewFragment;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.SetCookieAsyncTask;
import com.miui.miuibbs.widget.RefreshWebView;
import com.miui.miuibbs.widget.TabActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class RecommendFragment extends WebViewFragment {

    public static final String TAG = RecommendFragment.class.getSimpleName();
    
    private String url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        // Built here so that it is ready before onActivityCreated loads it.
        url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_MAJOR_INDEX)).toString();
        // Runs asynchronously; the load in onActivityCreated does not wait for it to finish.
        new SetCookieAsyncTask().execute(getActivity(), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_fragment, container, false);
        // Assumes the host is a BbsActivity, which supplies the tab bar and the back-to-top hint.
        BbsActivity bbsActivity = (BbsActivity)getActivity();

        // Assigns the inherited mRefreshWebView field, which onActivityCreated later uses to load
        // the page.
        mRefreshWebView = (RefreshWebView) view.findViewById(R.id.refresh_widget);
        TabActionBar titleActionBar = bbsActivity.getTabActionBar();
        titleActionBar.setAnotherViewCanScrollTop(mRefreshWebView.getRefreshableView());
        View backTopHint = bbsActivity.getBackTopHint();
        // The animation and the scroll callback use the same "back_top_hint_recommend" key, so
        // both refer to this tab's hint.
        Animation backTopAnimation = UiUtil.getBackTopHintAnimation(bbsActivity,backTopHint,"back_top_hint_recommend");
        mRefreshWebView.getRefreshableView().setOnScrollChangedCallback(
                UiUtil.getBackTopWebViewCallback(bbsActivity, backTopHint, backTopAnimation,"back_top_hint_recommend"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshWebView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause, so each visible stretch is counted as one page
        // visit under TAG.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }
    

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

}
