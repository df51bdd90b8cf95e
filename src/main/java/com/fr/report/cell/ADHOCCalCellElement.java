package com.fr.report.cell;

/**
 * A cell of an ad-hoc report that calculates in each place of the cross: a summary of the data, a column added
 * right of it, the chart.
 */
public class ADHOCCalCellElement extends ADHOCCellElement {

    public ADHOCCalCellElement(int column, int row, String cellIndex) {
        super(column, row, cellIndex);
    }

    /**
     * @param name the name the header of the cell's column shows
     */
    public ADHOCCalCellElement(int column, int row, String name, String cellIndex) {
        this(column, row, cellIndex);
    }
}
