package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a line of a chart is drawn: its colour, its line style and its opacity.
 */
public class LineStyleInfo implements XMLable, Cloneable {

    public static final String XML_TAG = "LineStyleInfo";

    private AttrColor attrLineColor = new AttrColor();
    private AttrLineStyle attrLineStyle = new AttrLineStyle();
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();

    public AttrColor getAttrLineColor() {
        return attrLineColor;
    }

    public void setAttrLineColor(AttrColor attrLineColor) {
        this.attrLineColor = attrLineColor;
    }

    public AttrLineStyle getAttrLineStyle() {
        return attrLineStyle;
    }

    public void setAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.attrLineStyle = attrLineStyle;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    public void setSeriesAttrAlpha(AttrAlpha seriesAttrAlpha) {
        this.seriesAttrAlpha = seriesAttrAlpha;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (AttrColor.XML_TAG.equals(tagName)) {
                attrLineColor = (AttrColor) reader.readXMLObject(new AttrColor());
            } else if (AttrLineStyle.XML_TAG.equals(tagName)) {
                attrLineStyle = (AttrLineStyle) reader.readXMLObject(new AttrLineStyle());
            } else if (AttrAlpha.XML_TAG.equals(tagName)) {
                seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        attrLineColor.writeXML(writer);
        attrLineStyle.writeXML(writer);
        seriesAttrAlpha.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        LineStyleInfo cloned = (LineStyleInfo) super.clone();
        cloned.attrLineColor = (AttrColor) attrLineColor.clone();
        cloned.attrLineStyle = (AttrLineStyle) attrLineStyle.clone();
        cloned.seriesAttrAlpha = (AttrAlpha) seriesAttrAlpha.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof LineStyleInfo && ComparatorUtils.equals(((LineStyleInfo) o).attrLineColor, attrLineColor)
                && ComparatorUtils.equals(((LineStyleInfo) o).attrLineStyle, attrLineStyle)
                && ComparatorUtils.equals(((LineStyleInfo) o).seriesAttrAlpha, seriesAttrAlpha);
    }
}
