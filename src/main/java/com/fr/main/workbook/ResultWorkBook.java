package com.fr.main.workbook;

import com.fr.io.attr.ReportExportAttr;
import com.fr.main.FineBook;
import com.fr.page.PageSetProvider;
import com.fr.report.report.ResultReport;

import java.util.List;
import java.util.Map;

/**
 * An executed workbook.
 */
public interface ResultWorkBook extends FineBook {

    /**
     * @return the parameters it was executed with
     */
    Map getExecuteParameters();

    /**
     * @return the executed sheet of the index
     */
    ResultReport getResultReport(int index);

    /**
     * @param paperSettings the paper of each sheet, in order
     * @return the pages of all sheets, one after the other
     */
    PageSetProvider generateReportPageSet(List paperSettings);

    /**
     * @return how the workbook is exported to Excel and Word, null for the exporters' defaults
     */
    ReportExportAttr getReportExportAttr();
}
