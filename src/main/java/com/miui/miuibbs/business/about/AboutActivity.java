/*
 * Shows the about screen: a list of about entries that cannot be refreshed, supplied by
 * AboutListAdapter, with a header above it holding the version text and a custom action bar set up
 * in initCustomActionBar. Other code opens the screen through the static startActivity helper,
 * which needs only a Context.
 */
package com.miui.miuibbs.business.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.activity.BBSBaseActivity;
import com.miui.miuibbs.widget.RefreshListView;

public class AboutActivity extends BBSBaseActivity {

    @Override
    public String getTag() {
        return tag;
    }

    private String tag = AboutActivity.class.getSimpleName();

    public static void startActivity(Context context) {
        Intent tIntent = new Intent(context, AboutActivity.class);
        context.startActivity(tIntent);
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching to it, so the view is returned to the base
        // class to place.
        View tView = LayoutInflater.from(this).inflate(R.layout.activity_about, container, false);
        RefreshListView tRefreshListView = (RefreshListView) tView
                .findViewById(R.id.refreshListView);
        AboutListAdapter tAboutListAdapter = new AboutListAdapter(this);
        tRefreshListView.disableWhenHorizontalMove();
        tRefreshListView.setDividerHeight(0);
        // Pull-to-refresh is off because the entries are fixed once, in the adapter's constructor.
        // The list divider is zeroed because each row draws its own short or long line.
        tRefreshListView.setRefreshable(false);
        tRefreshListView.getRefreshableView().setAdapter(tAboutListAdapter);
        tRefreshListView.getRefreshableView().addHeaderView(getHeaderView());
        tRefreshListView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.color_efeff0));
        return tView;
    }

    @Override
    protected void onClickEmptyLayout() {

    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setLeftTitle(R.string.about_miui);
        customActionBar.setLeftTitleColor(R.color.color_black_65);
        customActionBar.showLeftBlackIcon();
    }

    private View getHeaderView() {
        // Inflated with a null parent, so layout params on the header's root are not resolved
        // against any parent. The version text is a fixed string set here.
        View tView = LayoutInflater.from(this).inflate(R.layout.activity_about_header_view, null);
        ((TextView) tView.findViewById(R.id.tvVersion)).setText("3.0.10");
        return tView;
    }

}
