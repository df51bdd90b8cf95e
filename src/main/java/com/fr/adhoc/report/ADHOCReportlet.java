package com.fr.adhoc.report;

import com.fr.main.TemplateWorkBook;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

/**
 * The workbook of an ad-hoc report, opened in the report view like a template.
 */
public class ADHOCReportlet extends Reportlet {

    private final NormalADHOCReport report;

    public ADHOCReportlet(NormalADHOCReport report) {
        this.report = report;
    }

    public TemplateWorkBook createReport(ReportletRequest request) {
        return report.createWorkBook();
    }

    public String getReportletPath() {
        return report.getTitle() == null ? report.getViewName() : report.getTitle();
    }
}
