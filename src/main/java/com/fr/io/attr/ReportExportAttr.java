package com.fr.io.attr;

/**
 * How a workbook is exported to Excel and Word.
 */
public class ReportExportAttr {

    private ExcelExportAttr excelExportAttr;
    private WordExportAttr wordExportAttr;

    public ExcelExportAttr getExcelExportAttr() {
        return excelExportAttr;
    }

    public WordExportAttr getWordExportAttr() {
        return wordExportAttr;
    }
}
