/*
 * Wraps an Android PopupMenu anchored to a view and hands its contents to a caller-supplied
 * callback. The caller constructs it and then calls initializePopupMenu, which runs the create
 * step, installs the click listener and runs the prepare step; showPopupMenu only displays what
 * those steps built.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class ActionMenu {
    private PopupMenu mPopupMenu = null;
    private PopupMenuCallBack mPopupMenuCallBack;

    public interface PopupMenuCallBack {
        void onCreatePopupMenu(PopupMenu menu);

        void onPreparePopupMenu(PopupMenu menu);

        boolean onPopupItemSelected(MenuItem item);
    }

    public ActionMenu(Context context, View anchor) {
        mPopupMenu = new PopupMenu(context, anchor);
    }

    /**
     * Call before the menu is used. The callbacks argument must be non-null because it is invoked
     * directly, and the prepare step can only run once the callback is stored.
     */
    public void initializePopupMenu(PopupMenuCallBack callbacks) {
        mPopupMenuCallBack = callbacks;
        mPopupMenuCallBack.onCreatePopupMenu(mPopupMenu);
        if (mPopupMenu != null) {
            mPopupMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
            invalidateOptionsMenu();
        }
    }

    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (mPopupMenuCallBack != null) {
                mPopupMenuCallBack.onPopupItemSelected(item);
            }
            return false;
        }
    };

    /**
     * Call again whenever item state changes. Before initializePopupMenu has stored a callback,
     * this does nothing.
     */
    public void invalidateOptionsMenu() {
        if (mPopupMenuCallBack != null) {
            mPopupMenuCallBack.onPreparePopupMenu(mPopupMenu);
        }
    }

    public void showPopupMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.show();
        }
    }
}
