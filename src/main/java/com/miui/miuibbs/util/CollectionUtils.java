/*
 * Creates an empty SparseArray whose element type is inferred from the caller.
 */
package com.miui.miuibbs.util;

import android.util.SparseArray;

/**
 * Collection factories.
 */
public class CollectionUtils {

    public static <T> SparseArray<T> newSparseArray() {
        return new SparseArray<T>();
    }
}
