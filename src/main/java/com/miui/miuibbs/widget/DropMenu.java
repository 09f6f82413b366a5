/*
 * A title bar view that opens and closes a full-screen popup grid of choices. Clicking the bar
 * toggles the popup, clicking the popup's content view dismisses it, and item clicks go to the
 * listener given to setOnDropItemClickListener. The popup and its grid are built once in init, so
 * setAdapter and the listener setter can be called right after construction.
 */
package com.miui.miuibbs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.Build;

public class DropMenu extends FrameLayout implements View.OnClickListener {
    private static final int HEIGHT_ACTIONBAR_N = 118;
    private static final int HEIGHT_POPWINDOW_N = 1700;
    private static final int VERSION_N = 24;

    private GridView mGridView;
    private TextView mTitle;
    private PopupWindow mPopupWindow;

    public DropMenu(Context context) {
        super(context);
        init();
    }

    public DropMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //Pop up window initialization.
        View popContentView = LayoutInflater.from(getContext()).inflate(R.layout.drop_menu_pop_view, null);
        popContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });
        // The popup fills its parent in both directions and is focusable, so it takes key and
        // touch input while shown; the transparent background set next lets the screen underneath
        // show through.
        mPopupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(getColorDrawable(android.R.color.transparent));
        mGridView = (GridView) popContentView.findViewById(R.id.gridview);

        //Drop menu view initialization.
        View menu = LayoutInflater.from(getContext()).inflate(R.layout.drop_menu, this, false);
        mTitle = (TextView) menu.findViewById(android.R.id.title);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_menu_icon, 0);
        addView(menu);

        setOnClickListener(this);
    }

    private Drawable getColorDrawable(int colorResId) {
        return new ColorDrawable(getResources().getColor(colorResId));
    }

    public void setAdapter(ArrayAdapter adapter) {
        // A null adapter is ignored, leaving any earlier adapter in the grid.
        if (adapter != null) {
            mGridView.setAdapter(adapter);
        }
    }

    public void setOnDropItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    public void dismissWindow() {
        mPopupWindow.dismiss();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        toggleDropMenu();
    }

    private void toggleDropMenu() {
        if (mPopupWindow.isShowing()) {
            dismissWindow();
        } else {
            // When Build.VERSION.SDK_INT is at least VERSION_N, the popup is placed by hand on the
            // activity's decor view at x 0 and y equal to this view's top in the window plus its
            // height, right under the bar: a bar at y 200 that is 120 tall gives y 320. This
            // branch casts the context to Activity, so the view must be created with an activity
            // context.
            if (Build.VERSION.SDK_INT >= VERSION_N) {
                int[] location = new int[2];
                getLocationInWindow(location);
                Activity activity = (Activity) getContext();
                mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), 0, 0, location[1] + getHeight());
            } else {
                mPopupWindow.showAsDropDown(this);
            }
        }
    }

    public TextView getTitle() {
        return mTitle;
    }
}
