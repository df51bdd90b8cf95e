package com.fr.report.report;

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
}
