package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ArrayPageSet;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ResultECReport;

/**
 * An executed sheet of cells: each result row and column knows the template row or column it comes from.
 */
public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {

    private ResultWorkBook resultWorkBook;
    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    /**
     * @return the workbook this sheet belongs to
     */
    public FineBook getBook() {
        return resultWorkBook;
    }

    public TableDataSource getTableDataSource() {
        return resultWorkBook;
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setMappingArrays(int[] rowMappingArray, int[] columnMappingArray) {
        this.rowMappingArray = rowMappingArray;
        this.columnMappingArray = columnMappingArray;
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    /**
     * Cuts the sheet into pages of the paper.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return generateReportPageSet(this, paperSetting);
    }

    /**
     * Cuts the sheet, as the report gives it, into pages of the paper.
     */
    protected PageSetProvider generateReportPageSet(ResultECReport report, PaperSettingProvider paperSetting) {
        return new ArrayPageSet(ReportHelper.generatePages((AbstractResECWorkSheet) report, paperSetting));
    }
}
