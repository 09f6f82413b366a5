package com.miui.miuibbs.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a choice list, shown by its object's text.
 */
public class ListEntry {
    /**
     * The blank row that means "nothing chosen".
     */
    public static final ListEntry EMPTY = new ListEntry(null);

    public final Object object;

    public ListEntry(Object object) {
        this.object = object;
    }

    public static List<ListEntry> asList(List<?> objects) {
        List<ListEntry> entries = new ArrayList<ListEntry>();
        if (objects != null) {
            for (Object object : objects) {
                entries.add(new ListEntry(object));
            }
        }
        return entries;
    }

    @Override
    public String toString() {
        return object == null ? "" : object.toString();
    }
}
