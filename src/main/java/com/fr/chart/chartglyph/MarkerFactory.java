package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Makes markers by their kind's name, and reads and writes them as {@code <Marker type="RoundMarker" size="10">}
 * with their background.
 */
public class MarkerFactory {

    private static final String XML_TAG = "Marker";

    private MarkerFactory() {
    }

    /**
     * @return a new marker of the kind ("RoundMarker", "SquareMarker"); any other kind gives a NullMarker
     */
    public static Marker createMarker(String markerType) {
        if ("RoundMarker".equals(markerType)) {
            return new RoundMarker();
        } else if ("SquareMarker".equals(markerType)) {
            return new SquareMarker();
        }
        return new NullMarker();
    }

    public static Marker readMarker(XMLableReader reader) {
        final Marker marker = createMarker(reader.getAttrAsString("type", null));
        marker.setSize(reader.getAttrAsDouble("size", marker.getSize()));
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && BaseXMLUtils.BACKGROUND_TAG.equals(reader.getTagName())) {
                    marker.setBackground(BaseXMLUtils.readBackground(reader));
                }
            }
        });
        return marker;
    }

    public static void writeMarker(XMLPrintWriter writer, Marker marker) {
        writer.startTAG(XML_TAG).attr("type", marker.getMarkerType()).attr("size", marker.getSize());
        BaseXMLUtils.writeBackground(writer, marker.getBackground());
        writer.end();
    }
}
