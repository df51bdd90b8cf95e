package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The value axis a series is measured on: "LEFT", the plot's y axis, or "RIGHT", its second axis.
 */
public class AttrAxisPosition extends DataSeriesCondition {

    public static final String XML_TAG = "AttrAxisPosition";

    private String axisPosition = "LEFT";

    public AttrAxisPosition() {
    }

    public AttrAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public String getAxisPosition() {
        return axisPosition;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            axisPosition = reader.getAttrAsString("axisPosition", "LEFT");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("axisPosition", axisPosition).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ComparatorUtils.equals(((AttrAxisPosition) o).axisPosition, axisPosition);
    }
}
