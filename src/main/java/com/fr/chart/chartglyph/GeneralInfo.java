package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The look of a chart's area or a plot's area: its background and its border (line style, colour, round
 * corners).
 */
public class GeneralInfo implements XMLable, Cloneable {

    public static final String XML_TAG = "GI";

    private Background background;
    private int borderStyle = 0;
    private Color borderColor;
    private boolean roundBorder = false;

    public Background getBackground() {
        return background;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (!reader.isChildNode()) {
                        borderStyle = reader.getAttrAsInt("borderStyle", 0);
                        borderColor = reader.getAttrAsColor("borderColor", null);
                        roundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
                    } else if (BaseXMLUtils.BACKGROUND_TAG.equals(reader.getTagName())) {
                        background = BaseXMLUtils.readBackground(reader);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("borderStyle", borderStyle).attr("borderColor", borderColor)
                .attr("isRoundBorder", roundBorder);
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        GeneralInfo cloned = (GeneralInfo) super.clone();
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof GeneralInfo && ComparatorUtils.equals(((GeneralInfo) o).background, background)
                && ((GeneralInfo) o).borderStyle == borderStyle && ComparatorUtils.equals(((GeneralInfo) o).borderColor, borderColor)
                && ((GeneralInfo) o).roundBorder == roundBorder;
    }
}
