package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.workbook.ResultWorkBook;

import java.util.Iterator;

/**
 * A sheet of an executed workbook.
 */
public interface ResultReport extends Report {

    ResultWorkBook getResultWorkBook();

    TableDataSource getTableDataSource();

    /**
     * @return the sheets of cells that the sheet holds
     */
    Iterator iteratorOfElementCase();
}
