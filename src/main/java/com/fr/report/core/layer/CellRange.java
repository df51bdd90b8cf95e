package com.fr.report.core.layer;

/**
 * The cells from a first to a last column and row, both inclusive.
 */
public class CellRange {

    public int firstColumn;
    public int firstRow;
    public int lastColumn;
    public int lastRow;

    public CellRange(int firstColumn, int firstRow, int lastColumn, int lastRow) {
        this.firstColumn = firstColumn;
        this.firstRow = firstRow;
        this.lastColumn = lastColumn;
        this.lastRow = lastRow;
    }

    /**
     * Grows to hold the other range too.
     */
    public CellRange union(CellRange other) {
        firstColumn = Math.min(firstColumn, other.firstColumn);
        firstRow = Math.min(firstRow, other.firstRow);
        lastColumn = Math.max(lastColumn, other.lastColumn);
        lastRow = Math.max(lastRow, other.lastRow);
        return this;
    }
}
