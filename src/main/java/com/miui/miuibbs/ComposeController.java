/*
 * Lets a caller set a title and a negative and a positive button, each by text or by string
 * resource id, with a click listener per button.
 */
package com.miui.miuibbs;

import android.view.View;

public interface ComposeController{
    public void setTitle(CharSequence title);
    public void setTitle(int titleId);
    public void setNegativeButton(CharSequence title, View.OnClickListener listener);
    public void setNegativeButton(int titleId, View.OnClickListener listener);
    public void setPositiveButton(CharSequence title, View.OnClickListener listener);
    public void setPositiveButton(int titleId, View.OnClickListener listener);
}
