package com.fr.report.report;

import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A sheet of cells: its grid and its settings.
 */
public abstract class AbstractECReport extends AbstractElementCase implements ECReport {

    private ReportSettings reportSettings;
    private ReportHFProvider[] headers = new ReportHFProvider[5];
    private ReportHFProvider[] footers = new ReportHFProvider[5];

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = (ReportSettings) reportSettings;
    }

    /**
     * @return the grid of the sheet, the sheet itself
     */
    public AbstractElementCase getBlock() {
        return this;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ReportSettings.XML_TAG.equals(reader.getTagName())) {
            reportSettings = new ReportSettings();
            reader.readXMLObject(reportSettings);
        } else {
            super.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (reportSettings != null) {
            reportSettings.writeXML(writer);
        }
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return headers[reportPageType];
    }

    public void setHeader(int reportPageType, ReportHFProvider header) {
        headers[reportPageType] = header;
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return footers[reportPageType];
    }

    public void setFooter(int reportPageType, ReportHFProvider footer) {
        footers[reportPageType] = footer;
    }
}
