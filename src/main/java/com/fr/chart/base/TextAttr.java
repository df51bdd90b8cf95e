package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * How a text of a chart is drawn: its font, its alignment and its rotation in degrees.
 */
public class TextAttr implements XMLable, Cloneable {

    public static final String XML_TAG = "TextAttr";

    private FRFont frFont;
    private int alignText = 0;
    private int rotation = 0;

    public TextAttr() {
        this(FRFont.getInstance());
    }

    public TextAttr(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public void setFRFontColor(Color color) {
        frFont = frFont.applyForeground(color);
    }

    public int getAlignText() {
        return alignText;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            alignText = reader.getAttrAsInt("alignText", 0);
            rotation = reader.getAttrAsInt("rotation", 0);
        } else if (BaseXMLUtils.FONT_TAG.equals(reader.getTagName())) {
            frFont = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("alignText", alignText).attr("rotation", rotation);
        BaseXMLUtils.writeFRFont(writer, frFont);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof TextAttr && ComparatorUtils.equals(((TextAttr) o).frFont, frFont)
                && ((TextAttr) o).alignText == alignText && ((TextAttr) o).rotation == rotation;
    }
}
