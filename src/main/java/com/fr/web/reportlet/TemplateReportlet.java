package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;

/**
 * A template of the environment's reportlets folder.
 */
public class TemplateReportlet extends Reportlet {

    private final String reportletPath;

    public TemplateReportlet(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public TemplateWorkBook createReport(ReportletRequest request) throws WebletException {
        try {
            InputStream in = FRContext.getCurrentEnv().readBean(reportletPath, "reportlets");
            if (in == null) {
                throw new WebletException("Reportlet not found: " + reportletPath);
            }
            try {
                WorkBook workBook = new WorkBook();
                workBook.readStream(in);
                return workBook;
            } finally {
                in.close();
            }
        } catch (WebletException e) {
            throw e;
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }
    }
}
