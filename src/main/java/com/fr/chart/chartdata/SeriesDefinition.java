package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A series of a chart's data definition: its name and its value, each a formula, a formula text ("=A2:A5")
 * or a plain text (a column's name for data sets).
 */
public class SeriesDefinition implements BaseSeriesDefinition, XMLable, Cloneable {

    public static final String XML_TAG = "SeriesDefinition";

    private Object seriesName;
    private Object value;

    public SeriesDefinition() {
    }

    public SeriesDefinition(Object seriesName, Object value) {
        this.seriesName = seriesName;
        this.value = value;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        final String tagName = reader.getTagName();
        if ("SeriesName".equals(tagName) || "SeriesValue".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
                        if ("SeriesName".equals(tagName)) {
                            seriesName = GeneralXMLTools.readObject(reader);
                        } else {
                            value = GeneralXMLTools.readObject(reader);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (seriesName != null) {
            writer.startTAG("SeriesName");
            GeneralXMLTools.writeObject(writer, seriesName);
            writer.end();
        }
        if (value != null) {
            writer.startTAG("SeriesValue");
            GeneralXMLTools.writeObject(writer, value);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        SeriesDefinition cloned = (SeriesDefinition) super.clone();
        if (seriesName instanceof FCloneable) {
            cloned.seriesName = ((FCloneable) seriesName).clone();
        }
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof SeriesDefinition && ComparatorUtils.equals(((SeriesDefinition) o).seriesName, seriesName)
                && ComparatorUtils.equals(((SeriesDefinition) o).value, value);
    }
}
