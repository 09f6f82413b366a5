/*
 * Wraps a platform ActionBar so it shows one inflated custom layout with a title, a home button
 * with an icon, and an optional image action button. The constructor installs the layout, looks up
 * its child views once and keeps them in final fields, which every setter then changes directly.
 * The home button closes or steps back out of the hosting Activity unless the caller replaces its
 * listener. A popup menu can be anchored to the action view; it must be created before its click
 * listener is set or it is shown.
 */
package com.xiaomi.ad.ecom.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.xiaomi.adecom.R;

public class TitleActionBar {

    private final TextView title;
    private final View home;
    private final ViewGroup titleLayout;
    private final View imageActionView;
    private final ImageView imageAction;
    private final ImageView icon;

    private ActionBar actionBar;
    private PopupMenu popupMenu;

    private Context mContext;

    public TitleActionBar(ActionBar actionBar) {
        this(actionBar, false);
    }

    /**
     * With closeable true, the home icon becomes the close drawable and a home tap finishes the
     * Activity instead of behaving like the back key.
     */
    public TitleActionBar(ActionBar actionBar, final boolean closeable) {
        this.actionBar = actionBar;
        // The mask covers custom, title and home, so only the custom view stays on; the bar's own
        // title and home views are turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.com_xiaomi_ad_ecom_action_bar);

        mContext = actionBar.getThemedContext();
        final View actionBarView = actionBar.getCustomView();
        title = (TextView) actionBarView.findViewById(android.R.id.title);
        home = actionBarView.findViewById(android.R.id.home);
        icon = (ImageView) actionBarView.findViewById(R.id.action_bar_icon);
        imageActionView = actionBarView.findViewById(R.id.image_action_view);
        imageAction = (ImageView) actionBarView.findViewById(R.id.image_action);
        titleLayout = (ViewGroup) actionBarView.findViewById(R.id.title_layout);

        if (closeable) {
            setIcon(R.drawable.com_xiaomi_ad_ecom_action_bar_close_white);
        }

        // v.getContext() is cast to Activity, so the bar must sit in an Activity's window;
        // setOnHomeClickListener replaces this listener entirely.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeable) {
                    ((Activity) v.getContext()).finish();
                } else {
                    ((Activity) v.getContext()).onBackPressed();
                }
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setImageAction(int resId) {
        imageAction.setImageResource(resId);
        imageAction.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence sequence) {
        title.setText(sequence);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setBackgroundColor(ColorDrawable color) {
        actionBar.setBackgroundDrawable(color);
    }

    public void setCustomView(int resId) {
        // The title is hidden and the new view is appended to titleLayout after any children it
        // already holds.
        title.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(titleLayout.getContext());
        View customView = inflater.inflate(resId, titleLayout, false);
        titleLayout.addView(customView);
    }

    public void setCustomView(View view) {
        title.setVisibility(View.GONE);
        titleLayout.addView(view);
    }

    public View getCustomView() {
        // Reads only index 1 of titleLayout, and returns null when it has fewer than two children.
        return titleLayout.getChildCount() > 1 ? titleLayout.getChildAt(1) : null;
    }

    public void setOnHomeClickListener(View.OnClickListener onHomeClickListener) {
        home.setOnClickListener(onHomeClickListener);
    }

    public void setOnActionClickListener(View.OnClickListener onActionClickListener) {
        imageAction.setOnClickListener(onActionClickListener);
    }

    public void createPopupMenu(int resId) {
        Context context = home.getContext();
        // Anchored to imageActionView rather than to the image itself; setMenuItemClick and
        // showPopupMenu use popupMenu, so this must run first.
        popupMenu = new PopupMenu(context, imageActionView);
        popupMenu.getMenuInflater().inflate(resId, popupMenu.getMenu());
    }

    public void setMenuItemClick(PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    public void showPopupMenu() {
        popupMenu.show();
    }
}
