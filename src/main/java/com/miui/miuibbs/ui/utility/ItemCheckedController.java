/*
 * Defines the contract between a holder of a checked-item set and the views showing it: query,
 * toggle, read, observe changes, and sum image sizes.
 */
package com.miui.miuibbs.ui.utility;

import android.database.DataSetObserver;

import java.util.ArrayList;

public interface ItemCheckedController<T> {

    boolean isItemChecked(T item);

    void onItemCheckedChange(T item, boolean isChecked);

    int getCheckedCount();

    ArrayList<T> getCheckedItemList();

    void addCheckedSetObserver(DataSetObserver observer);

    void removeCheckedSetObserver(DataSetObserver observer);

    int getTotalCheckedImageSize();
}
