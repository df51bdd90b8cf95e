package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The fill of a series' shapes; without one a series is filled with its colour of the plot's palette.
 */
public class AttrBackground extends DataSeriesCondition {

    public static final String XML_TAG = "AttrBackground";

    private Background seriesBackground;

    public AttrBackground() {
    }

    public AttrBackground(Background seriesBackground) {
        this.seriesBackground = seriesBackground;
    }

    public Background getSeriesBackground() {
        return seriesBackground;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && BaseXMLUtils.BACKGROUND_TAG.equals(reader.getTagName())) {
            seriesBackground = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        BaseXMLUtils.writeBackground(writer, seriesBackground);
        writer.end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ComparatorUtils.equals(((AttrBackground) o).seriesBackground, seriesBackground);
    }
}
