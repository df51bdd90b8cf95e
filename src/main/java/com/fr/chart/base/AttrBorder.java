package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The outline of a series' shapes: its line style (0 for none) and colour.
 */
public class AttrBorder extends DataSeriesCondition {

    public static final String XML_TAG = "AttrBorder";

    private int borderStyle = 0;
    private Color borderColor;

    public AttrBorder() {
    }

    public AttrBorder(Color borderColor, int borderStyle) {
        this.borderColor = borderColor;
        this.borderStyle = borderStyle;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            borderStyle = reader.getAttrAsInt("borderStyle", 0);
            borderColor = reader.getAttrAsColor("borderColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("borderStyle", borderStyle).attr("borderColor", borderColor).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((AttrBorder) o).borderStyle == borderStyle
                && ComparatorUtils.equals(((AttrBorder) o).borderColor, borderColor);
    }
}
