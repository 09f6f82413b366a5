package com.miui.miuibbs.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a grid. A cell with a null object is an empty filler.
 */
public class GridEntry {
    /**
     * The "more" cell that closes a grid.
     */
    public static final GridEntry MORE = new GridEntry(new Object());

    public final Object object;

    public GridEntry(Object object) {
        this.object = object;
    }

    public static List<GridEntry> asList(List<?> objects) {
        List<GridEntry> entries = new ArrayList<GridEntry>();
        if (objects != null) {
            for (Object object : objects) {
                entries.add(new GridEntry(object));
            }
        }
        return entries;
    }
}
