package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One trend line that a condition gives a series.
 */
public class ConditionTrendLine implements XMLable, Cloneable {

    public static final String XML_TAG = "ConditionTrendLine";

    private TrendLine line = new TrendLine();

    public TrendLine getLine() {
        return line;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && TrendLine.XML_TAG.equals(reader.getTagName())) {
            line = (TrendLine) reader.readXMLObject(new TrendLine());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        line.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionTrendLine cloned = (ConditionTrendLine) super.clone();
        cloned.line = (TrendLine) line.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionTrendLine && ComparatorUtils.equals(((ConditionTrendLine) o).line, line);
    }
}
