package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The trend lines of a series.
 */
public class AttrTrendLine extends DataSeriesCondition {

    public static final String XML_TAG = "AttrTrendLine";

    private List lines = new ArrayList();

    public int size() {
        return lines.size();
    }

    public ConditionTrendLine get(int index) {
        return (ConditionTrendLine) lines.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ConditionTrendLine.XML_TAG.equals(reader.getTagName())) {
            lines.add(reader.readXMLObject(new ConditionTrendLine()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < lines.size(); i++) {
            get(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrTrendLine cloned = (AttrTrendLine) super.clone();
        cloned.lines = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            cloned.lines.add(get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return super.equals(o) && ComparatorUtils.equals(((AttrTrendLine) o).lines, lines);
    }
}
