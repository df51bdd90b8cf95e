package com.fr.data.core.db.tableObject;

/**
 * The size of a column: the length of a text, the digits of a number.
 */
public class ColumnSize {

    private final int size;

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
