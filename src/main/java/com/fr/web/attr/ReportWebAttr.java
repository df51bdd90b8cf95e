package com.fr.web.attr;

import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How the pages of a template (or, in config.xml, of all templates) look in the browser:
 * {@code <ReportWebAttr><WebWrite .../></ReportWebAttr>}.
 */
public class ReportWebAttr implements XMLable {

    public static final String XML_TAG = "ReportWebAttr";

    private WebWrite webWrite;

    /**
     * @return how the page of a filled report looks, null when it is not set here
     */
    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && WebWrite.XML_TAG.equals(reader.getTagName())) {
            webWrite = new WebWrite();
            reader.readXMLObject(webWrite);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (webWrite != null) {
            webWrite.writeXML(writer);
        }
        writer.end();
    }
}
