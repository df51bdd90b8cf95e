package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a sheet is executed: in which direction its data expand (0 down, 1 right, 2 both), and whether it
 * runs layered, a page of rows at a time.
 */
public class WorkSheetAttr implements XMLable, Serializable {

    public static final String XML_TAG = "WorkSheetAttr";

    private int direction = 2;
    private boolean layered = false;
    private int rowsPerPage = 30;

    public int getDirection() {
        return direction;
    }

    public boolean isLayered() {
        return layered;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            direction = reader.getAttrAsInt("direction", 2);
            layered = reader.getAttrAsBoolean("layered", false);
            rowsPerPage = reader.getAttrAsInt("rowsPerPage", 30);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("direction", direction).attr("layered", layered).attr("rowsPerPage", rowsPerPage).end();
    }
}
