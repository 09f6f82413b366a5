/*
 * View contract for paged lists, adding load-more and end-of-list display hooks to IBBSView.
 */
package com.miui.miuibbs.base;

public interface IBBSListView extends IBBSView {

    void onListNoMoreDataReached();

    void displayLoadMoreView();

    void refreshLoadMoreText();

    void setAsLoadMore();

    void setAsNoMore();

}
