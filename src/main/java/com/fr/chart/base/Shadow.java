package com.fr.chart.base;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The shadow of a plot, as older documents keep it; a coloured one reads as the highlight plot style.
 */
public class Shadow implements XMLReadable {

    private Color shadowColor;

    public Color getShadowColor() {
        return shadowColor;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            shadowColor = reader.getAttrAsColor("color", null);
        }
    }
}
