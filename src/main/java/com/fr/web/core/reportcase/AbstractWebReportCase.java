package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * A report case over a sheet or a page of one (its packee): the cells and sizes are the packee's, the pixels
 * those the case gives.
 */
public abstract class AbstractWebReportCase implements WebReportCase {

    protected ElementGetter packee;

    protected AbstractWebReportCase(ElementGetter packee) {
        this.packee = packee;
    }

    public Iterator cellIterator() {
        return packee.cellIterator();
    }

    public Iterator getRow(int row) {
        return packee.getRow(row);
    }

    public int getColumnCount() {
        return packee.getColumnCount();
    }

    public int getRowCount() {
        return packee.getRowCount();
    }

    public FU getColumnWidth(int column) {
        return packee.getColumnWidth(column);
    }

    public FU getRowHeight(int row) {
        return packee.getRowHeight(row);
    }

    public Iterator floatIterator() {
        return packee.floatIterator();
    }

    public int getRowByIdx(int idx) {
        return idx;
    }

    public int getIdxByRow(int row) {
        return row;
    }

    public int[] getMinColWidths() {
        int[] widths = new int[getColumnCount()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = getColumnPixWidth(i);
        }
        return widths;
    }

    /**
     * @return the width of that many columns from the column
     */
    public int getColumnWidth(int column, int count) {
        int width = 0;
        for (int i = column; i < column + count; i++) {
            width += getColumnPixWidth(i);
        }
        return width;
    }

    /**
     * @return the height of that many rows from the row
     */
    public int getRowPixHeight(int row, int count) {
        int height = 0;
        for (int i = row; i < row + count; i++) {
            height += getRowPixHeight(i);
        }
        return height;
    }
}
