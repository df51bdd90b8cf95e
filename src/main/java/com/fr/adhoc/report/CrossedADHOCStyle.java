package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.json.JSONObject;

import java.awt.Color;

/**
 * The look of a crossed ad-hoc report: the simple report's, its row and column headers on the spec's
 * {"headercolor": #RRGGBB}, grey when it gives none.
 */
public class CrossedADHOCStyle extends SimpleADHOCStyle {

    private Color headerColor;

    public Style getRowHeaderStyle() {
        Style style = getReportHeaderStyle();
        return headerColor == null ? style : style.deriveBackground(ColorBackground.getInstance(headerColor));
    }

    public Style getColumnHeaderStyle() {
        return getRowHeaderStyle();
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        if (headerColor != null) {
            jo.put("headercolor", String.format("#%06X", headerColor.getRGB() & 0xFFFFFF));
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        headerColor = jo.has("headercolor") ? Color.decode(jo.getString("headercolor")) : null;
    }
}
