package com.fr.web.core.actions;

/**
 * An item of the filter of a column in an analysed report: a value, the rows showing it, and whether it is
 * selected (its rows shown).
 */
public class FilterItem {

    private final Object value;
    private final int[] rowIndexes;
    private final boolean selected;

    public FilterItem(Object value, int[] rowIndexes, boolean selected) {
        this.value = value;
        this.rowIndexes = rowIndexes;
        this.selected = selected;
    }

    public Object getValue() {
        return value;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }

    public boolean isSelected() {
        return selected;
    }
}
