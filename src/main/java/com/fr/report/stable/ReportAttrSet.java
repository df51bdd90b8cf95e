package com.fr.report.stable;

import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of an element case of a form: {@code <ReportAttrSet><ReportSettings>..</ReportSettings></ReportAttrSet>}.
 */
public class ReportAttrSet implements XMLable {

    private ReportSettingsProvider reportSettings;

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ReportSettings.XML_TAG.equals(reader.getTagName())) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            reportSettings = settings;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportAttrSet");
        if (reportSettings instanceof ReportSettings) {
            ((ReportSettings) reportSettings).writeXML(writer);
        }
        writer.end();
    }
}
