package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.report.Report;

/**
 * A workbook: its sheets and its named data sets.
 */
public interface FineBook extends TableDataSource {

    int getReportCount();

    Report getReport(int index);

    String getReportName(int index);
}
