package com.fr.web.core;

import com.fr.main.TemplateWorkBook;

/**
 * A session of a template whose executed sheets its page shows.
 */
public interface ReportSession {

    int getReportCount();

    String getReportName(int index);

    /**
     * @return the template the session's formulas and page read
     */
    TemplateWorkBook getContextBook();
}
