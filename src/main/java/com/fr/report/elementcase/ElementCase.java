package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;

/**
 * A grid of cells with column widths, row heights and floating elements.
 */
public interface ElementCase extends ElementGetter {

    /**
     * @return the cell that covers the place, null for none
     */
    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    /**
     * @return the cells that overlap the rectangle of columns and rows (column, row, width, height)
     */
    Iterator intersect(int column, int row, int width, int height);

    void addCellElement(CellElement cell);

    void addCellElement(CellElement cell, boolean replace);

    CellElement removeCellElement(int column, int row);

    /**
     * @return the cells whose top left place is in the row
     */
    Iterator getRow(int row);

    /**
     * @return the cells whose top left place is in the column
     */
    Iterator getColumn(int column);

    void setColumnWidth(int column, UNIT width);

    void setRowHeight(int row, UNIT height);

    void addFloatElement(FloatElement floatElement);

    ReportPageAttrProvider getReportPageAttr();

    DynamicUnitList getColumnWidthList_DEC();

    DynamicUnitList getRowHeightList_DEC();

    /**
     * Makes the cell's rows high enough for its text.
     */
    void shrinkTOFitRowHeightForCellElement(CellElement cellElement);

    /**
     * Makes the cell's columns wide enough for its text.
     */
    void shrinkTOFitColumnWidthForCellElement(CellElement cellElement);
}
