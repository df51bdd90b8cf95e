package com.fr.web.attr;

import com.fr.report.web.WebWrite;
import com.fr.report.web.Printer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How the pages of a template (or, in config.xml, of all templates) look in the browser:
 * {@code <ReportWebAttr><WebWrite .../><Printer><Name>..</Name></Printer></ReportWebAttr>}.
 */
public class ReportWebAttr implements XMLable {

    public static final String XML_TAG = "ReportWebAttr";

    private WebWrite webWrite;
    private Printer printer;

    /**
     * @return how the page of a filled report looks, null when it is not set here
     */
    public WebWrite getWebWrite() {
        return webWrite;
    }

    /**
     * @return the server's printers the pages may print on, null when they are not set here
     */
    public Printer getPrinter() {
        return printer;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && WebWrite.XML_TAG.equals(reader.getTagName())) {
            webWrite = new WebWrite();
            reader.readXMLObject(webWrite);
        } else if (reader.isChildNode() && Printer.XML_TAG.equals(reader.getTagName())) {
            printer = new Printer();
            reader.readXMLObject(printer);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (webWrite != null) {
            webWrite.writeXML(writer);
        }
        if (printer != null) {
            printer.writeXML(writer);
        }
        writer.end();
    }
}
