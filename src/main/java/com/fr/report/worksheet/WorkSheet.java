package com.fr.report.worksheet;

import com.fr.main.TemplateWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.ReportWriteAttrProvider;

/**
 * A sheet of a template. Its ReportWriteAttr (what submits it when filled in) is read by the class the data
 * entry module registers under that name.
 */
public class WorkSheet extends AbstractECReport implements TemplateElementCase {

    private TemplateWorkBook templateWorkBook;
    private WorkSheetAttr workSheetAttr;
    private ReportWriteAttrProvider reportWriteAttr;

    public TemplateWorkBook getTemplateWorkBook() {
        return templateWorkBook;
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        this.templateWorkBook = templateWorkBook;
    }

    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    /**
     * @return the submitters and verifiers of the sheet, null for none
     */
    public ReportWriteAttrProvider getReportWriteAttr() {
        return reportWriteAttr;
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    /**
     * Gives an executed sheet the settings and page attributes of this sheet.
     */
    public void copyReadOnlyAttr(AbstractResECWorkSheet result) {
        try {
            result.setReportSettings(getReportSettings() == null ? null : (ReportSettings) ((ReportSettings) getReportSettings()).clone());
        } catch (CloneNotSupportedException e) {
            result.setReportSettings((ReportSettings) getReportSettings());
        }
        result.setReportPageAttr(getReportPageAttr());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && WorkSheetAttr.XML_TAG.equals(reader.getTagName())) {
            workSheetAttr = new WorkSheetAttr();
            reader.readXMLObject(workSheetAttr);
        } else if (reader.isChildNode() && "ReportWriteAttr".equals(reader.getTagName())) {
            XMLable attr = StableFactory.createXmlObject("ReportWriteAttr");
            if (attr != null) {
                reader.readXMLObject(attr);
                reportWriteAttr = (ReportWriteAttrProvider) attr;
            }
        } else {
            super.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
        if (reportWriteAttr instanceof XMLable) {
            ((XMLable) reportWriteAttr).writeXML(writer);
        }
    }
}
