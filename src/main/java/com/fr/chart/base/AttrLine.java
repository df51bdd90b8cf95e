package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The colour and style of a series' lines together, as older documents keep them.
 */
public class AttrLine extends DataSeriesCondition {

    public static final String XML_TAG = "AttrLine";

    private Color seriesLineColor;
    private int seriesLineStyle = 1;

    public Color getSeriesLineColor() {
        return seriesLineColor;
    }

    public int getSeriesLineStyle() {
        return seriesLineStyle;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            seriesLineColor = reader.getAttrAsColor("lineColor", null);
            seriesLineStyle = reader.getAttrAsInt("lineStyle", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("lineColor", seriesLineColor).attr("lineStyle", seriesLineStyle).end();
    }
}
