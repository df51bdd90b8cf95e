package com.fr.io.attr;

/**
 * How a workbook is exported to Word: page by page, or as one table.
 */
public class WordExportAttr {

    private boolean exportAsTable;

    public boolean isExportAsTable() {
        return exportAsTable;
    }
}
