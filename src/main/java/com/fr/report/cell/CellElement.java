package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;

/**
 * A cell of a report: a Cell with its style and attributes.
 */
public interface CellElement extends Cell, Cloneable {

    void setColumn(int column);

    void setRow(int row);

    void setColumnSpan(int columnSpan);

    void setRowSpan(int rowSpan);

    Style getStyle();

    void setStyle(Style style);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    CellPageAttr getCellPageAttr();

    /**
     * @return how the cell (or the template cell it was made from) expands, null when it knows none
     */
    CellExpandAttr getCellExpandAttr();

    NameJavaScriptGroup getNameHyperlinkGroup();

    /**
     * @return the value to show; the value itself unless the cell shows another
     */
    Object getShowValue();

    /**
     * @return false for a cell that is hidden in its result
     */
    boolean isExist();

    /**
     * After an Excel import merged the cell over rows of the report, gives the record of its left son the cells of
     * those rows.
     */
    void doExcelImportWithLeftSon(ResultECReport report, CellElement cellElement, int column, int row, int rowSpan);

    /**
     * After an Excel import merged the cell over columns of the report, gives the record of its up son the cells of
     * those columns.
     */
    void doExcelImportWithUpSon(ResultECReport report, CellElement cellElement, int column, int row, int columnSpan);

    Object clone() throws CloneNotSupportedException;

    /**
     * @return a clone of the cell at the place, with the spans
     */
    CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;
}
