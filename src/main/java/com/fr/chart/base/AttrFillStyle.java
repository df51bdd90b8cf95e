package com.fr.chart.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The palette a plot fills its series with, in order (an empty one takes the default palette), and whether
 * a plot of a single series gives each category its own colour.
 */
public class AttrFillStyle extends DataSeriesCondition {

    public static final String XML_TAG = "AttrFillStyle";

    private List colorList = new ArrayList();
    private boolean colorByCategory = false;

    /**
     * @return the colours of the palette, the default palette when none are set
     */
    public Color[] getColors() {
        return colorList.isEmpty() ? ChartUtils.DEFAULT_COLORS : (Color[]) colorList.toArray(new Color[colorList.size()]);
    }

    public boolean isColorByCategory() {
        return colorByCategory;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONArray colors = new JSONArray();
        Color[] palette = getColors();
        for (int i = 0; i < palette.length; i++) {
            colors.put(StableUtils.javaColorToCSSColor(palette[i]));
        }
        return new JSONObject().put("colors", colors).put("colorByCategory", colorByCategory);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            colorByCategory = reader.getAttrAsBoolean("colorByCategory", false);
        } else if ("ColorList".equals(reader.getTagName())) {
            colorList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Color".equals(reader.getTagName())) {
                        colorList.add(reader.getAttrAsColor("color", null));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("colorByCategory", colorByCategory);
        if (!colorList.isEmpty()) {
            writer.startTAG("ColorList");
            for (int i = 0; i < colorList.size(); i++) {
                writer.startTAG("Color").attr("color", (Color) colorList.get(i)).end();
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrFillStyle cloned = (AttrFillStyle) super.clone();
        cloned.colorList = new ArrayList(colorList);
        return cloned;
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((AttrFillStyle) o).colorByCategory == colorByCategory
                && Arrays.equals(((AttrFillStyle) o).getColors(), getColors());
    }
}
