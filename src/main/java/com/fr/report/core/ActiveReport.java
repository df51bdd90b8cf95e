package com.fr.report.core;

import com.fr.page.ReportHFProvider;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;
import java.util.Map;

/**
 * An executed sheet that makes its cells when they are asked for, from its template sheet (the packee),
 * instead of holding them all.
 */
public abstract class ActiveReport implements ResultECReport {

    protected static final String ALERT_INFO = "The report runs layered: its pages are calculated one at a time.";

    protected WorkSheet packee;
    private ResultWorkBook resultWorkBook;

    protected ActiveReport(WorkSheet packee) {
        this.packee = packee;
    }

    /**
     * A report that makes its cells when asked is not cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(getClass().getName());
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    public ReportSettingsProvider getReportSettings() {
        return packee.getReportSettings();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    public FU getColumnWidth(int column) {
        return packee.getColumnWidth(column);
    }

    public FU getRowHeight(int row) {
        return packee.getRowHeight(row);
    }

    public void setColumnWidth(int column, UNIT width) {
        packee.setColumnWidth(column, width);
    }

    public void setRowHeight(int row, UNIT height) {
        packee.setRowHeight(row, height);
    }

    public void addCellElement(CellElement cell) {
        addCellElement((ResultCellElement) cell);
    }

    public void addCellElement(CellElement cell, boolean replace) {
        addCellElement((ResultCellElement) cell, replace);
    }

    public abstract void addCellElement(ResultCellElement ce);

    public abstract void addCellElement(ResultCellElement ce, boolean replace);

    public abstract boolean removeCellElement(ResultCellElement ce);

    public abstract ResultCellElement getResultCellElement(int column, int row);

    public abstract ResultCellElement removeResultCellElement(int column, int row);

    public abstract Iterator getColumn(int column);

    public abstract FloatElement getFloatElement(String name);

    public abstract FloatElement removeFloatElement(String name);

    public abstract boolean removeFloatElement(FloatElement fe);

    public abstract void bringFloatElementForward(FloatElement fe);

    public abstract void bringFloatElementToFront(FloatElement fe);

    public abstract void sendFloatElementBackward(FloatElement fe);

    public abstract void sendFloatElementToBack(FloatElement fe);

    public abstract void removeAllFloatElements();

    public abstract void removeAllCellElements();

    public abstract void insertColumn(int column);

    public abstract void insertRow(int row);

    public abstract void removeColumn(int column);

    public abstract void removeRow(int row);

    public abstract void merge(int column1, int row1, int column2, int row2);

    public abstract void setCellValue(int column, int row, Object value);

    /**
     * Executes the sheet again from its template with other parameters.
     */
    public abstract void recalculate(Report wsource, Map parameterMap);

    public ReportHFProvider getHeader(int reportPageType) {
        return packee.getHeader(reportPageType);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return packee.getFooter(reportPageType);
    }
}
