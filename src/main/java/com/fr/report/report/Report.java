package com.fr.report.report;

import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLable;

/**
 * A sheet of a workbook.
 */
public interface Report extends XMLable {

    /**
     * @return the settings of the sheet, null when it uses the workbook's
     */
    ReportSettingsProvider getReportSettings();

    /**
     * @param reportPageType 0 the first page, 1 every page, 2 the last page, 3 odd pages, 4 even pages
     * @return the header of those pages, null for none
     */
    ReportHFProvider getHeader(int reportPageType);

    ReportHFProvider getFooter(int reportPageType);
}
