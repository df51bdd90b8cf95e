package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.page.ClippedECPage;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * A page of a viewed report, in pixels.
 */
public class PageReportCase implements WebReportCase {

    private final ClippedECPage page;
    private final DynamicNumberList columnWidths;
    private final DynamicNumberList rowHeights;

    public PageReportCase(ClippedECPage page) {
        this.page = page;
        this.columnWidths = page.getColumnWidthDynamicPixList();
        this.rowHeights = page.getRowHeightDynamicPixList();
    }

    public Iterator cellIterator() {
        return page.cellIterator();
    }

    public Iterator getRow(int row) {
        return page.getRow(row);
    }

    public int getColumnCount() {
        return page.getColumnCount();
    }

    public int getRowCount() {
        return page.getRowCount();
    }

    public FU getColumnWidth(int column) {
        return page.getColumnWidth(column);
    }

    public FU getRowHeight(int row) {
        return page.getRowHeight(row);
    }

    public Iterator floatIterator() {
        return page.floatIterator();
    }

    public int getRowPixHeight(int row) {
        return rowHeights.get(row);
    }

    public int getColumnPixWidth(int column) {
        return columnWidths.get(column);
    }

    public int getRowByIdx(int idx) {
        return idx;
    }

    public int getIdxByRow(int row) {
        return row;
    }

    public int getColWidth() {
        return getColumnWidth(0, getColumnCount());
    }

    public int getRowHeight() {
        return getRowPixHeight(0, getRowCount());
    }

    public int[] getMinColWidths() {
        return page.getMinColWidths();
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

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return columnWidths;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return rowHeights;
    }

    /**
     * A viewed page selects no cell.
     */
    public void setFirstSelectedFlag(Tag tag) {
    }
}
