package com.fr.web.attr;

import com.fr.report.web.WebWrite;
import com.fr.report.web.Printer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebAttrProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * How the pages of a template (or, in config.xml, of all templates) look in the browser:
 * {@code <ReportWebAttr><WebWrite .../><Printer><Name>..</Name></Printer><CSSImport>url</CSSImport>
 * <JSImport>url</JSImport></ReportWebAttr>}; the server's imports go into the page of each form.
 */
public class ReportWebAttr implements XMLable, WebAttrProvider {

    public static final String XML_TAG = "ReportWebAttr";

    private WebWrite webWrite;
    private Printer printer;
    private final List<String> cssImports = new ArrayList<String>();
    private final List<String> jsImports = new ArrayList<String>();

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

    public int getCSSImportCount() {
        return cssImports.size();
    }

    public String getCSSImport(int index) {
        return cssImports.get(index);
    }

    public int getJSImportCount() {
        return jsImports.size();
    }

    public String getJSImport(int index) {
        return jsImports.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && WebWrite.XML_TAG.equals(reader.getTagName())) {
            webWrite = new WebWrite();
            reader.readXMLObject(webWrite);
        } else if (reader.isChildNode() && Printer.XML_TAG.equals(reader.getTagName())) {
            printer = new Printer();
            reader.readXMLObject(printer);
        } else if (reader.isChildNode() && "CSSImport".equals(reader.getTagName())) {
            cssImports.add(reader.getElementValue());
        } else if (reader.isChildNode() && "JSImport".equals(reader.getTagName())) {
            jsImports.add(reader.getElementValue());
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
        for (int i = 0; i < cssImports.size(); i++) {
            writer.startTAG("CSSImport").textNode(cssImports.get(i)).end();
        }
        for (int i = 0; i < jsImports.size(); i++) {
            writer.startTAG("JSImport").textNode(jsImports.get(i)).end();
        }
        writer.end();
    }
}
