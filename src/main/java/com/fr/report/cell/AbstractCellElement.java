package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;

import java.io.Serializable;

/**
 * The fields every cell element has.
 */
public abstract class AbstractCellElement implements CellElement, Serializable {

    private int column;
    private int row;
    private int columnSpan = 1;
    private int rowSpan = 1;
    protected Object value;
    private Style style;
    private CellGUIAttr cellGUIAttr;
    private CellPageAttr cellPageAttr;
    private NameJavaScriptGroup nameHyperlinkGroup;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = Math.max(columnSpan, 1);
        this.rowSpan = Math.max(rowSpan, 1);
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = Math.max(columnSpan, 1);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(rowSpan, 1);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getShowValue() {
        return value;
    }

    public Style getStyle() {
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellGUIAttr;
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        this.cellGUIAttr = cellGUIAttr;
    }

    public CellPageAttr getCellPageAttr() {
        return cellPageAttr;
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    public boolean isExist() {
        return true;
    }

    /**
     * A cell that is no record of a written report has no sons to give rows to.
     */
    public void doExcelImportWithLeftSon(ResultECReport report, CellElement cellElement, int column, int row, int rowSpan) {
    }

    /**
     * A cell that is no record of a written report has no sons to give columns to.
     */
    public void doExcelImportWithUpSon(ResultECReport report, CellElement cellElement, int column, int row, int columnSpan) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        CellElement cloned = (CellElement) clone();
        cloned.setColumn(column);
        cloned.setRow(row);
        cloned.setColumnSpan(columnSpan);
        cloned.setRowSpan(rowSpan);
        return cloned;
    }

    public String toString() {
        return com.fr.stable.ColumnRow.valueOf(column, row) + ":" + value;
    }
}
