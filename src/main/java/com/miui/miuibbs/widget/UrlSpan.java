/*
 * Link span whose click opens its URL through Util.viewUrl, using the clicked view's context in
 * place of URLSpan's own handling.
 */
package com.miui.miuibbs.widget;

import android.text.style.URLSpan;
import android.view.View;

import com.miui.miuibbs.utility.Util;

public class UrlSpan extends URLSpan {

    public UrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Util.viewUrl(widget.getContext(), getURL());
    }
}
