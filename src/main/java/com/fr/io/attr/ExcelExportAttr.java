package com.fr.io.attr;

/**
 * How a workbook is exported to Excel: the password that protects its sheets, and whether hidden rows and
 * columns are kept (hidden).
 */
public class ExcelExportAttr {

    private String protectedWord;
    private boolean exportHidedRow;
    private boolean exportHidedColumn;

    public String getProtectedWord() {
        return protectedWord;
    }

    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }
}
