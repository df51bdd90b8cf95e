package com.fr.main.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.Report;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.xml.SynchronizedStyleList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A template (.cpt): its named data sets, parameters and sheets. Written as
 * {@code <WorkBook><TableDataMap><NamedTableData name=".."><TableData class="..">..</TableData></NamedTableData>
 * </TableDataMap>
 * <Parameters>..</Parameters><ReportParameterAttr/><StyleList>..</StyleList>
 * <Report class="com.fr.report.worksheet.WorkSheet" name="sheet1">..</Report></WorkBook>}.
 */
public class WorkBook implements TemplateWorkBook, XMLable {

    public static final String XML_TAG = "WorkBook";

    private final Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private final List<WorkSheet> reports = new ArrayList<WorkSheet>();
    private final List<String> reportNames = new ArrayList<String>();
    private Parameter[] parameters = new Parameter[0];
    private ReportParameterAttr reportParameterAttr;
    private ReportWebAttr reportWebAttr;

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public String getReportName(int index) {
        return reportNames.get(index);
    }

    /**
     * Adds the sheet under the name Sheet1, Sheet2, … of its place.
     */
    public void addReport(WorkSheet report) {
        addReport("Sheet" + (getReportCount() + 1), report);
    }

    public void addReport(String name, WorkSheet report) {
        report.setTemplateWorkBook(this);
        reports.add(report);
        reportNames.add(name);
    }

    public TableData getTableData(String name) {
        return tableDataMap.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDataMap.put(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    /**
     * @return the parameters of the template with their default values
     */
    public Parameter[] getParameters() {
        return parameters;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    /**
     * Executes the template as a report viewed by pages.
     */
    public ResultWorkBook execute(Map parameterMap) {
        return execute(parameterMap, ActorFactory.getActor("page"));
    }

    /**
     * Executes the template in the way of the actor (view by pages, data entry, …): the parameters of the
     * template take the values of the map, else their defaults.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        Map executeParameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < parameters.length; i++) {
            executeParameters.put(parameters[i].getName(), parameters[i].getValue());
        }
        if (parameterMap != null) {
            executeParameters.putAll(parameterMap);
        }
        return actor.executeWorkBook(this, executeParameters);
    }

    public void readStream(InputStream in) throws Exception {
        SynchronizedStyleList.getSynchronizedStyleList().clear();
        XMLableReader.createXMLableReader(XMLEncryptUtils.decodeInputStream(in)).readXMLObject(this);
    }

    public void export(OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writeXML(writer);
        writer.flush();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("TableDataMap".equals(tagName)) {
            DataCoreXmlUtils.readNamedTableDataMap(reader, tableDataMap);
        } else if ("Parameters".equals(tagName)) {
            parameters = BaseXMLUtils.readParameters(reader);
        } else if (ReportParameterAttr.XML_TAG.equals(tagName)) {
            reportParameterAttr = new ReportParameterAttr();
            reader.readXMLObject(reportParameterAttr);
        } else if (ReportWebAttr.XML_TAG.equals(tagName)) {
            reportWebAttr = new ReportWebAttr();
            reader.readXMLObject(reportWebAttr);
        } else if (SynchronizedStyleList.XML_TAG.equals(tagName)) {
            SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
        } else if ("Report".equals(tagName)) {
            String name = reader.getAttrAsString("name", "sheet" + (reports.size() + 1));
            XMLable report = GeneralXMLTools.readXMLable(reader);
            if (report instanceof WorkSheet) {
                addReport(name, (WorkSheet) report);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        SynchronizedStyleList styleList = SynchronizedStyleList.getSynchronizedStyleList();
        styleList.clear();
        for (int i = 0; i < reports.size(); i++) {
            for (Iterator it = reports.get(i).cellIterator(); it.hasNext(); ) {
                styleList.indexOfStyle(((com.fr.report.cell.CellElement) it.next()).getStyle());
            }
        }
        writer.startTAG(XML_TAG);
        DataCoreXmlUtils.writeNamedTableDataMap(writer, tableDataMap);
        StableXMLUtils.writeParameters(writer, parameters);
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        styleList.xmlizeStyleList(writer);
        for (int i = 0; i < reports.size(); i++) {
            writer.startTAG("Report").attr("class", reports.get(i).getClass().getName()).attr("name", reportNames.get(i));
            reports.get(i).writeXML(writer);
            writer.end();
        }
        writer.end();
    }
}
