/*
 * View contract used by the presenter: destroy state, context, error pages and progress, with each
 * UI call keyed by a request path key.
 */
package com.miui.miuibbs.base;

import android.content.Context;

public interface IBBSView {

    boolean isDestroy();

    Context getContext();

    void dataParseError(String pathKey, String msg);

    void networkError(String pathKey, String msg);

    void openBusinessPage();

    void showProgress(String pathKey);

    void hideProgress(String pathKey);

    boolean needProgress(String pathKey, boolean isRefresh);

}
