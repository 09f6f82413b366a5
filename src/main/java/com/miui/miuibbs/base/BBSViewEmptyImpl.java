/*
 * No-op IBBSView that never reports itself destroyed, never asks for progress and supplies the
 * application context. Used as a view, it lets presenter callbacks run their data and cache paths
 * while every UI call does nothing.
 */
package com.miui.miuibbs.base;

import android.content.Context;

import com.miui.miuibbs.BbsApplication;

public class BBSViewEmptyImpl implements IBBSView {
    @Override public Context getContext() {
        return BbsApplication.getContext();
    }

    @Override public boolean isDestroy() {
        return false;
    }

    @Override public void dataParseError(String pathKey, String msg) {

    }

    @Override public void networkError(String pathKey, String msg) {

    }

    @Override public void openBusinessPage() {

    }

    @Override public void showProgress(String pathKey) {

    }

    @Override public void hideProgress(String pathKey) {

    }

    @Override public boolean needProgress(String pathKey, boolean isRefresh) {
        return false;
    }
}
