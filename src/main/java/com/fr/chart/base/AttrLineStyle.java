package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The line style of a series' lines (a Style line constant; 0 draws none).
 */
public class AttrLineStyle extends DataSeriesCondition {

    public static final String XML_TAG = "AttrLineStyle";

    private int lineStyle = 2;

    public AttrLineStyle() {
    }

    public AttrLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            lineStyle = reader.getAttrAsInt("lineStyle", 2);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("lineStyle", lineStyle).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((AttrLineStyle) o).lineStyle == lineStyle;
    }
}
