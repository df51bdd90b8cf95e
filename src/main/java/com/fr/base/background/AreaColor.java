package com.fr.base.background;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A colour for the values from min to max.
 */
public class AreaColor implements XMLable {

    public static final String XML_TAG = "AreaColor";

    private double min;
    private double max;
    private Color areaColor;

    public AreaColor() {
    }

    public AreaColor(double min, double max, Color areaColor) {
        this.min = min;
        this.max = max;
        this.areaColor = areaColor;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public Color getAreaColor() {
        return areaColor;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("min", min).put("max", max).put("color", StableUtils.javaColorToCSSColor(areaColor));
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            min = reader.getAttrAsDouble("min", 0);
            max = reader.getAttrAsDouble("max", 0);
            areaColor = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("min", min).attr("max", max).attr("color", areaColor).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof AreaColor && ((AreaColor) o).min == min && ((AreaColor) o).max == max
                && ComparatorUtils.equals(((AreaColor) o).areaColor, areaColor);
    }
}
