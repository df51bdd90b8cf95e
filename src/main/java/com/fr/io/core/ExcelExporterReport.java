package com.fr.io.core;

import com.fr.page.ReportHFProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.Iterator;

/**
 * The part of an executed sheet that fits an Excel sheet: the cells from a column and row on, as many columns
 * and rows as given, moved to the top left.
 */
public class ExcelExporterReport extends PageRWorkSheet {

    private final ResultECReport source;

    public ExcelExporterReport(ResultECReport source, int column, int row, int columnCount, int rowCount) throws CloneNotSupportedException {
        this.source = source;
        setReportSettings((ReportSettings) source.getReportSettings());
        setReportPageAttr(source.getReportPageAttr());
        for (int c = 0; c < columnCount; c++) {
            setColumnWidth(c, source.getColumnWidth(column + c));
        }
        for (int r = 0; r < rowCount; r++) {
            setRowHeight(r, source.getRowHeight(row + r));
        }
        for (Iterator it = source.intersect(column, row, columnCount, rowCount); it.hasNext(); ) {
            CellElement cell = (CellElement) ((CellElement) it.next()).clone();
            cell.setColumn(cell.getColumn() - column);
            cell.setRow(cell.getRow() - row);
            if (cell.getColumn() >= 0 && cell.getRow() >= 0) {
                addCellElement(cell);
            }
        }
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return source.getHeader(reportPageType);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return source.getFooter(reportPageType);
    }
}
