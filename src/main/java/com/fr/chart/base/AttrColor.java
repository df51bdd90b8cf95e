package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The colour of a series' lines; without one a series takes its colour of the plot's palette.
 */
public class AttrColor extends DataSeriesCondition {

    public static final String XML_TAG = "AttrColor";

    private Color seriesColor;

    public AttrColor() {
    }

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public Color getSeriesColor() {
        return seriesColor;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            seriesColor = reader.getAttrAsColor("seriesColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("seriesColor", seriesColor).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ComparatorUtils.equals(((AttrColor) o).seriesColor, seriesColor);
    }
}
