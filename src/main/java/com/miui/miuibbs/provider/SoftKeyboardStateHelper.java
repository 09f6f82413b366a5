/*
 * SoftKeyboardStateHelper registers itself as a global layout listener when it is constructed. On
 * each layout pass it compares the visible window frame with the root view's full height. Only a
 * change of state notifies listeners, each once and in the order they were added; repeated layouts
 * in the same state notify no one. A listener added after the keyboard has opened hears nothing
 * until the next change. No method removes the helper from the observer.
 */
package com.miui.miuibbs.provider;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches a root view's visible height and tells listeners when the soft keyboard opens or
 * closes. A height loss of more than a quarter of the view counts as an open keyboard.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened();

        void onSoftKeyboardClosed();
    }

    /**
     * Adding a listener from inside a callback changes this list during iteration, which the
     * LinkedList iterator rejects with a ConcurrentModificationException.
     */
    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<SoftKeyboardStateListener>();
    private final View mActivityRootView;
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        final int rootHeight = mActivityRootView.getRootView().getHeight();
        // heightDiff is the part of the root hidden from the visible frame. For example, a 2000 px
        // root with a 1200 px frame gives 800, which is over 2000 / 4 = 500, so the keyboard
        // counts as open.
        final int heightDiff = rootHeight - (r.bottom - r.top);
        if (!mIsSoftKeyboardOpened && heightDiff > rootHeight / 4) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened();
            }
        } else if (mIsSoftKeyboardOpened && heightDiff < rootHeight / 4) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }
}
