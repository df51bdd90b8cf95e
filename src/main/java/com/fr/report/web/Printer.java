package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's printers that reports may print on, by name.
 */
public class Printer implements XMLable {

    public static final String XML_TAG = "Printer";

    private final List<String> printers = new ArrayList<String>();

    public String[] getPrinters() {
        return printers.toArray(new String[printers.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName()) && reader.getElementValue() != null) {
            printers.add(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < printers.size(); i++) {
            writer.startTAG("Name").textNode(printers.get(i)).end();
        }
        writer.end();
    }
}
