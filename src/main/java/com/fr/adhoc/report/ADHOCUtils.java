package com.fr.adhoc.report;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.condition.CommonCondition;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Applies the settings of a cell of an ad-hoc report, given in its spec as a JSON object: {"format": a decimal
 * pattern such as #,##0.00 or 0.0%, "color" of the text and "background" as #RRGGBB, "highlight": [{"op": one of
 * == != &gt; &gt;= &lt; &lt;=, "value", "background"}], "sort": "asc" or "desc", "filter": {"op", "value"}}.
 */
public class ADHOCUtils {

    private ADHOCUtils() {
    }

    /**
     * @return the number format of the settings, null when they give none
     */
    public static Format parseFormat(JSONObject jo) {
        return jo.has("format") ? new DecimalFormat(jo.getString("format")) : null;
    }

    public static void setStyleFromJSON(JSONObject jo, ADHOCCellElement cell) {
        Style style = cell.getStyle();
        Format format = parseFormat(jo);
        if (format != null) {
            style = style.deriveFormat(format);
        }
        if (jo.has("color")) {
            style = style.deriveFRFont(style.getFRFont().applyForeground(Color.decode(jo.getString("color"))));
        }
        if (jo.has("background")) {
            style = style.deriveBackground(ColorBackground.getInstance(Color.decode(jo.getString("background"))));
        }
        cell.setStyle(style);
    }

    /**
     * Each result of the cell shows the background of the first highlight its value meets.
     */
    public static void setHighlightGroupFromJSON(JSONObject jo, ADHOCCellElement cell) {
        JSONArray ja = jo.optJSONArray("highlight");
        if (ja == null) {
            return;
        }
        CommonCondition[] conditions = new CommonCondition[ja.length()];
        Color[] colors = new Color[ja.length()];
        for (int i = 0; i < ja.length(); i++) {
            JSONObject highlight = ja.getJSONObject(i);
            conditions[i] = new CommonCondition(null, highlight.optString("op", "=="), highlight.opt("value"));
            colors[i] = Color.decode(highlight.getString("background"));
        }
        cell.setHighlightGroup(new BackgroundHighlightGroup(conditions, colors));
    }

    /**
     * The groups of the cell's column come in the order of their values.
     */
    public static void setSortAttrFromJSON(JSONObject jo, ADHOCCellElement cell) {
        if (jo.has("sort") && cell.getValue() instanceof DSColumn) {
            ((DSColumn) cell.getValue()).setOrder("desc".equalsIgnoreCase(jo.getString("sort")) ? 2 : 1);
        }
    }

    /**
     * The cell takes only the rows whose value of its column meets the filter.
     */
    public static void setFilterAttrFromJSON(JSONObject jo, ADHOCCellElement cell) {
        JSONObject filter = jo.optJSONObject("filter");
        if (filter != null && cell.getValue() instanceof DSColumn) {
            ((DSColumn) cell.getValue()).setCondition(new CommonCondition(null, filter.optString("op", "=="), filter.opt("value")));
        }
    }

    private static class BackgroundHighlightGroup implements HighlightGroup {

        private final CommonCondition[] conditions;
        private final Color[] colors;

        private BackgroundHighlightGroup(CommonCondition[] conditions, Color[] colors) {
            this.conditions = conditions;
            this.colors = colors;
        }

        public void execute(CellElement cell, Calculator calculator) {
            Object value = cell.getValue() instanceof Formula ? ((Formula) cell.getValue()).getResult() : cell.getValue();
            for (int i = 0; i < conditions.length; i++) {
                if (conditions[i].eval(value, calculator)) {
                    cell.setStyle(cell.getStyle().deriveBackground(ColorBackground.getInstance(colors[i])));
                    return;
                }
            }
        }

        /**
         * The highlights compare with values of the spec: they read no parameters.
         */
        public String[] dependence(CalculatorProvider calculator) {
            return new String[0];
        }
    }
}
