package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * Writes an executed workbook into a file format.
 */
public interface AppExporter {

    void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * Exports the workbook of the request's report session.
     */
    void export(OutputStream out, ReportRepositoryDeal repo) throws Exception;
}
