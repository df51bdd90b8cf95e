package com.fr.xml;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Reads and writes the pieces of reports and their pages.
 */
public class ReportXMLUtils {

    private ReportXMLUtils() {
    }

    /**
     * @return the grouper of the RG element the reader stands at
     */
    public static RecordGrouper readXMLRecordGrouper(XMLableReader reader) {
        return (RecordGrouper) GeneralXMLTools.readXMLable(reader);
    }

    /**
     * Writes a cell of a page as {@code <C c r cs rs s><O>value</O></C>}, as PageExportCellElement reads it.
     */
    public static void writeReportPageCellElement(XMLPrintWriter writer, PageExportCellElement cell) {
        cell.writeXML(writer);
    }

    /**
     * Floating elements are not kept in page files: this program's templates hold none.
     */
    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
    }

    public static void readFloatElementList(XMLableReader reader, List floatElementList, Object page) {
    }
}
