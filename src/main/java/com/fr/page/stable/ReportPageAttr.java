package com.fr.page.stable;

import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The repeated header and footer rows (-1 for none) and the frozen cell of a report.
 */
public class ReportPageAttr implements ReportPageAttrProvider, XMLable, Serializable {

    public static final String XML_TAG = "ReportPageAttr";

    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private ColumnRow freezeColumnRow;

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            return;
        }
        repeatHeaderRowFrom = reader.getAttrAsInt("headerFrom", -1);
        repeatHeaderRowTo = reader.getAttrAsInt("headerTo", -1);
        repeatFooterRowFrom = reader.getAttrAsInt("footerFrom", -1);
        repeatFooterRowTo = reader.getAttrAsInt("footerTo", -1);
        String freeze = reader.getAttrAsString("freeze", null);
        freezeColumnRow = freeze == null ? null : ColumnRow.valueOf(freeze);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("headerFrom", repeatHeaderRowFrom).attr("headerTo", repeatHeaderRowTo)
                .attr("footerFrom", repeatFooterRowFrom).attr("footerTo", repeatFooterRowTo)
                .attr("freeze", freezeColumnRow == null ? null : freezeColumnRow.toString()).end();
    }
}
