package com.fr.report.cell.cellattr.core.group;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Which groups of a data column are shown: type 1 the first N, 2 the last N, 3 the odd ones, 4 the even ones,
 * otherwise those whose numbers (from 1) the serial lists; N is the value of the count formula.
 */
public class SelectCount implements XMLable, Serializable, Cloneable {

    private int type = 0;
    private String formulaCount = "";
    private String serial = "";

    public int getType() {
        return type;
    }

    public String getFormulaCount() {
        return formulaCount;
    }

    public String getSerial() {
        return serial;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            type = reader.getAttrAsInt("type", 0);
            formulaCount = reader.getAttrAsString("count", "");
            serial = reader.getAttrAsString("serial", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SelectCount").attr("type", type).attr("count", formulaCount).attr("serial", serial).end();
    }

    public boolean equals(Object o) {
        return o instanceof SelectCount && ((SelectCount) o).type == type
                && ((SelectCount) o).formulaCount.equals(formulaCount) && ((SelectCount) o).serial.equals(serial);
    }

    public int hashCode() {
        return type;
    }
}
