package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.workbook.ResultWorkBook;

/**
 * A sheet of an executed workbook.
 */
public interface ResultReport extends Report {

    ResultWorkBook getResultWorkBook();

    TableDataSource getTableDataSource();
}
