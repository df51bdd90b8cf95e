package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A band of a meter's range, from its begin value to its end value, with the colour a value in it is shown in.
 */
public class MeterInterval implements XMLable, Cloneable {

    public static final String XML_TAG = "MeterInterval";

    private String label = "";
    private Color backgroundColor;
    private double beginValue;
    private double endValue;

    public MeterInterval() {
    }

    public MeterInterval(String label, double beginValue, double endValue, Color backgroundColor) {
        this.label = label;
        this.beginValue = beginValue;
        this.endValue = endValue;
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public double getBeginValue() {
        return beginValue;
    }

    public double getEndValue() {
        return endValue;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            label = reader.getAttrAsString("label", "");
            beginValue = reader.getAttrAsDouble("beginValue", 0);
            endValue = reader.getAttrAsDouble("endValue", 0);
            backgroundColor = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("label", label).attr("beginValue", beginValue).attr("endValue", endValue)
                .attr("color", backgroundColor).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof MeterInterval && ComparatorUtils.equals(((MeterInterval) o).label, label)
                && ((MeterInterval) o).beginValue == beginValue && ((MeterInterval) o).endValue == endValue
                && ComparatorUtils.equals(((MeterInterval) o).backgroundColor, backgroundColor);
    }
}
