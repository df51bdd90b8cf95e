package com.fr.main.workbook;

import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;

import java.util.Map;

/**
 * The executed sheets of a template that is filled in.
 */
public class WriteWorkBook extends PageRWorkBook {

    public WriteWorkBook(TemplateWorkBook template, Map executeParameters) {
        super(template, executeParameters);
    }

    public WriteECReport getWriteReport(int index) {
        return (WriteECReport) getReport(index);
    }
}
