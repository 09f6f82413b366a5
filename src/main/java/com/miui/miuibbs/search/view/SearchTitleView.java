/*
 * Inflates its own layout into itself and looks up the title and the icon by the platform ids
 * android.R.id.title and android.R.id.icon, so the layout must use those ids. The setters only
 * forward to those two children.
 */
package com.miui.miuibbs.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;

/**
 * Title row of a search panel section: a title and an icon button after it.
 */
public class SearchTitleView extends LinearLayout {
    private TextView mTitle;
    private ImageView mIcon;

    public SearchTitleView(Context context) {
        this(context, null);
    }

    public SearchTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing this as the root attaches the layout's views as children of this LinearLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.search_title_view, this);
        mTitle = (TextView) findViewById(android.R.id.title);
        mIcon = (ImageView) findViewById(android.R.id.icon);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setOnIconClickListener(View.OnClickListener listener) {
        mIcon.setOnClickListener(listener);
    }
}
