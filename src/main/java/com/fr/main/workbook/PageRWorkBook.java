package com.fr.main.workbook;

import com.fr.io.attr.ReportExportAttr;
import com.fr.base.TableData;
import com.fr.main.TemplateWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.page.ArrayPageSet;
import com.fr.xml.SynchronizedStyleList;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The executed sheets of a template viewed by pages.
 */
public class PageRWorkBook implements PageWorkBook {

    private final TemplateWorkBook template;
    private final Map executeParameters;
    private final List<ResultECReport> reports = new ArrayList<ResultECReport>();
    private final List<String> reportNames = new ArrayList<String>();

    public PageRWorkBook(TemplateWorkBook template, Map executeParameters) {
        this.template = template;
        this.executeParameters = executeParameters;
    }

    public void addReport(String name, ResultECReport report) {
        reports.add(report);
        reportNames.add(name);
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        return reports.get(index);
    }

    public String getReportName(int index) {
        return reportNames.get(index);
    }

    public TableData getTableData(String name) {
        return template.getTableData(name);
    }

    public Map getExecuteParameters() {
        return executeParameters;
    }

    public PageSetProvider generateReportPageSet(List paperSettings) {
        if (reports.size() == 1) {
            return reports.get(0).generateReportPageSet((PaperSettingProvider) paperSettings.get(0));
        }
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        for (int i = 0; i < reports.size(); i++) {
            PageSetProvider sheetPages = reports.get(i).generateReportPageSet((PaperSettingProvider) paperSettings.get(i));
            for (int p = 0; p < sheetPages.size(); p++) {
                pages.add(sheetPages.getPage(p));
            }
        }
        return new ArrayPageSet(pages);
    }

    /**
     * Writes the executed sheets, cell values and styles as they are (a .cpr file).
     */
    public void export(OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        SynchronizedStyleList.getSynchronizedStyleList().clear();
        writer.startTAG("PageWorkBook");
        for (int i = 0; i < reports.size(); i++) {
            writer.startTAG("Report").attr("name", reportNames.get(i));
            reports.get(i).writeXML(writer);
            writer.end();
        }
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
        writer.end();
        writer.flush();
    }

    /**
     * @return null: templates hold no export settings, so the exporters use their defaults
     */
    public ReportExportAttr getReportExportAttr() {
        return null;
    }
}
