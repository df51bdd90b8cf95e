package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The kind of marker drawn at a series' points, by the marker's name ("RoundMarker", "SquareMarker",
 * "NullMarker" for none).
 */
public class AttrMarkerType extends DataSeriesCondition {

    public static final String XML_TAG = "AttrMarkerType";

    private String markerType = "NullMarker";

    public AttrMarkerType() {
    }

    public AttrMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            markerType = reader.getAttrAsString("markerType", "NullMarker");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("markerType", markerType).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ComparatorUtils.equals(((AttrMarkerType) o).markerType, markerType);
    }
}
