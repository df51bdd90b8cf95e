package com.fr.stable;

/**
 * Cells that give the values of a column one after another, one for each record.
 */
public class ColumnRowGroup {

    private final ColumnRow[] columnRows;

    public ColumnRowGroup(ColumnRow[] columnRows) {
        this.columnRows = columnRows;
    }

    public int getSize() {
        return columnRows.length;
    }

    public ColumnRow getColumnRow(int index) {
        return columnRows[index];
    }
}
