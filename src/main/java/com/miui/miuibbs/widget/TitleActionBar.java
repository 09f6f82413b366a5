/*
 * Wraps an action bar's custom view: each constructor installs the action_bar layout, and
 * initActionBarView then finds the title, home, icon, image action, message and optional
 * left-title and bottom-line views and wires them. A gesture detector fed by touches on the title
 * turns a double tap into a scroll to the top of up to two registered views. The home view
 * finishes the activity or triggers back depending on the closable flag, and a popup action menu
 * can be attached to the image action view. Setters then change text, icons, colours and
 * visibility on the found views, so all of them run after construction.
 */
package com.miui.miuibbs.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.CompatUtils;

public class TitleActionBar {
    private ViewGroup titleLayout;
    private TextView title;
    private View home;
    private ImageView icon;
    private View imageActionView;
    private ImageView imageAction;
    private TextView mMessage;
    private ActionMenu actionMenu;
    private Context mContext;
    private GestureDetector mGestureDetector;
    /**
     * Two fixed slots, one for setViewCanScrollTop and one for setAnotherViewCanScrollTop; an
     * empty slot is skipped during a double tap.
     */
    private View[] mScrollTopViews = new View[2];
    private boolean canScrollTop;
    private boolean mClosable;
    private View mActionBarView;
    private TextView mLeftTitle;
    private View mBottomLine;

    /**
     * Create an TitleActionBar, which has an adjustable title, ImageView action and TextView action.
     * The icon either closes or goes back. Double-tapping the title scrolls registered views to the top.
     *
     * @param actionBar android {@link ActionBar}
     */
    public TitleActionBar(ActionBar actionBar) {
        // The mask covers custom, title and home, but only custom is set, so the standard title
        // and home are hidden and the custom layout is shown instead.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM |
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.action_bar);
        mContext = actionBar.getThemedContext();
        mGestureDetector = new GestureDetector(mContext, new DoubleClickListener());
        initActionBarView(actionBar.getCustomView());
    }

    /**
     * Create a TitleActionBar from a support ActionBar. See {@link #TitleActionBar(android.app.ActionBar)}
     * @param actionBar support.v7 {@link android.support.v7.app.ActionBar}
     */
    public TitleActionBar(android.support.v7.app.ActionBar actionBar) {
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM |
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.action_bar);
        mContext = actionBar.getThemedContext();
        mGestureDetector = new GestureDetector(mContext, new DoubleClickListener());
        initActionBarView(actionBar.getCustomView());
        // Assumes the custom view sits directly in a Toolbar; zeroing its content insets lets the
        // custom layout span the full bar width.
        final Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Get gesture detector.
     * @return {@link android.view.GestureDetector}
     */
    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    /**
     * Title and home are required by this layout because they are used without null checks, while
     * the left title and bottom line may be absent and are checked before use.
     */
    public void initActionBarView(View view) {
        title = (TextView)view.findViewById(android.R.id.title);
        home = view.findViewById(android.R.id.home);
        icon = (ImageView)view.findViewById(R.id.action_bar_icon);
        imageActionView = view.findViewById(R.id.image_action_view);
        imageAction = (ImageView)view.findViewById(R.id.image_action);
        titleLayout = (ViewGroup)view.findViewById(R.id.title_layout);
        mMessage = (TextView)view.findViewById(R.id.content);
        mActionBarView = view;
        mLeftTitle = (TextView)view.findViewById(R.id.tvLeftTitle);
        mBottomLine = view.findViewById(R.id.vBottomLine);

        // Returning true consumes every title touch, so taps reach only the gesture detector and
        // not any click handling on the title.
        title.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when no activity can be found for the view; otherwise closing
                // finishes the activity outright instead of running its back handling.
                final Activity activity = CompatUtils.getActivity(v);
                if (activity != null) {
                    if (mClosable) {
                        activity.finish();
                    } else {
                        activity.onBackPressed();
                    }
                }
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Make ActionBar icon closable or can just go back.
     * @param closable true if icon should be closable, otherwise it will just go back
     */
    public void setClosable(boolean closable) {
        mClosable = closable;
        // Keeps the icon matching the behaviour: a close icon when closable, a back arrow
        // otherwise.
        setIcon(mClosable ? R.drawable.action_bar_close_white : R.drawable.action_bar_back_white);
    }

    public void setIcon(int id) {
        icon.setImageResource(id);
    }

    public void setImageAction(int id) {
        imageAction.setImageResource(id);
        imageAction.setVisibility(View.VISIBLE);
    }

    public void setImageText(String text) {
        mMessage.setText(text);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setImageText(int resId) {
        setImageText(mContext.getString(resId));
    }

    public void setImageTextColor(int colorId) {
        mMessage.setTextColor(mContext.getResources().getColor(colorId));
    }

    /**
     * The title beside the back icon: the home layout's left title when it has one, else the title.
     */
    public void setLeftTitle(int resId) {
        (mLeftTitle != null ? mLeftTitle : title).setText(resId);
    }

    public void setLeftTitleTextColor(int colorId) {
        (mLeftTitle != null ? mLeftTitle : title).setTextColor(mContext.getResources().getColor(colorId));
    }

    public void showBottomLine() {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(View.VISIBLE);
        }
    }

    public void setRightContentDescription(String contentDescription) {
        imageActionView.setContentDescription(contentDescription);
    }

    /**
     * The action bar's custom view, as last passed to initActionBarView.
     */
    public View getActionBarParentLayout() {
        return mActionBarView;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setViewCanScrollTop(View v) {
        canScrollTop = true;
        mScrollTopViews[0] = v;
    }

    public void setAnotherViewCanScrollTop(View v) {
        canScrollTop = true;
        mScrollTopViews[1] = v;
    }

    /**
     * Hides the default title and appends the inflated view to the title layout, where
     * getCustomView expects to find it as the second child.
     */
    public void setCustomView(int resId) {
        title.setVisibility(View.GONE);
        View view = LayoutInflater.from(titleLayout.getContext()).inflate(resId, titleLayout, false);
        titleLayout.addView(view);
    }

    public void setCustomView(View view) {
        title.setVisibility(View.GONE);
        titleLayout.addView(view);
    }

    public View getCustomView() {
        // Index 1 is the first view added after the title layout's own child: with one child it
        // returns null, and with two or more it returns the second.
        return titleLayout.getChildCount() > 1 ? titleLayout.getChildAt(1) : null;
    }

    public void setOnHomeClickListener(View.OnClickListener listener) {
        home.setOnClickListener(listener);
    }

    /**
     * The same listener is shared by the image action and the message text, so a tap on either
     * triggers the same action.
     */
    public void setOnActionClickListener(View.OnClickListener listener) {
        imageActionView.setOnClickListener(listener);
        mMessage.setOnClickListener(listener);
    }

    public void initActionMenu(ActionMenu.PopupMenuCallBack callBack) {
        actionMenu = new ActionMenu(getContext(), imageActionView);
        actionMenu.initializePopupMenu(callBack);
    }

    /**
     * Requires initActionMenu to have been called, unlike showActionMenu, which quietly does
     * nothing without a menu.
     */
    public void invalidateActionMenu() {
        actionMenu.invalidateOptionsMenu();
    }

    public void showActionMenu() {
        if (actionMenu != null) {
            actionMenu.showPopupMenu();
        }
    }

    public TextView getTitle() {
        return title;
    }

    private class DoubleClickListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Calling setSelection(0) jumps a list to its first row, and smoothScrollBy(0, 0)
            // stops any fling still running; a web view is scrolled to the origin and its fling is
            // halted the same way.
            if (canScrollTop && mScrollTopViews != null) {
                for (View v : mScrollTopViews) {
                    if (v instanceof ListView) {
                        ListView mList = (ListView)v;
                        mList.setSelection(0);
                        mList.smoothScrollBy(0, 0);
                    } else if (v instanceof WebView) {
                        WebView mWeb = (WebView)v;
                        mWeb.scrollTo(0, 0);
                        mWeb.flingScroll(0, 0);
                    }
                }
            }
            // Returning false reports the double tap as not handled, which the title's touch
            // listener ignores anyway.
            return false;
        }
    }
}
