package com.fr.chart.base;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the chart code: numbers of formulas, dates as numbers, formats and backgrounds for the web client,
 * wrapped labels and shaded colours.
 */
public class ChartBaseUtils {

    /**
     * The lengths of the date units of date2Int, in milliseconds: 3 days, 4 hours, 5 minutes, 6 seconds.
     */
    private static final long[] UNIT_MILLIS = {0, 0, 0, 24L * 3600 * 1000, 3600 * 1000, 60 * 1000, 1000};

    private ChartBaseUtils() {
    }

    /**
     * @return the number of the formula: its result once evaluated, else the number its text writes
     * (without "=" and quotes); null when neither is one
     */
    public static Number formula2Number(Formula formula) {
        if (formula == null) {
            return null;
        }
        Object result = formula.getResult();
        if (result instanceof Number) {
            return (Number) result;
        }
        if (result != null) {
            return Utils.string2Number(result.toString());
        }
        return Utils.string2Number(formula.getPureContent().replace("\"", ""));
    }

    /**
     * @return the date counted in a unit since 1970: 3 days, 4 hours, 5 minutes, 6 seconds
     */
    public static double date2Int(Date date, int unit) {
        return (double) date.getTime() / UNIT_MILLIS[unit];
    }

    /**
     * @return the number written as charts write numbers by default: no needless fraction
     */
    public static String generalFormat(double value) {
        return Utils.doubleToString(value);
    }

    /**
     * @return the format as the web client applies it: its kind and pattern
     */
    public static JSONObject format2JS(Format format, Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        if (format instanceof DecimalFormat) {
            jo.put("type", "DecimalFormat").put("pattern", ((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            jo.put("type", "SimpleDateFormat").put("pattern", ((SimpleDateFormat) format).toPattern());
        }
        return jo;
    }

    /**
     * @return the background as the web client paints it: its kind and colour
     */
    public static JSONObject background2JS(Repository repository, Background background) throws JSONException {
        JSONObject jo = new JSONObject().put("name", background.getBackgroundType());
        if (background instanceof ColorBackground) {
            jo.put("color", StableUtils.javaColorToCSSColor(((ColorBackground) background).getColor()));
        }
        return jo;
    }

    /**
     * @return the label broken into lines ("\n") no wider than the width, at characters
     */
    public static String dealLabelStringAutoWrap(String label, TextAttr textAttr, int resolution, double maxWidth) {
        StringBuilder sb = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            if (c != '\n' && line.length() > 0
                    && GlyphUtils.calculateTextDimensionWithNoRotation(line.toString() + c, textAttr, resolution).getWidth() > maxWidth) {
                sb.append(line).append('\n');
                line.setLength(0);
            }
            if (c == '\n') {
                sb.append(line).append('\n');
                line.setLength(0);
            } else {
                line.append(c);
            }
        }
        return sb.append(line).toString();
    }

    /**
     * @return count shades of the colour, from opaque down to nearly transparent
     */
    public static Color[] createColorsWithAlpha(Color color, int count) {
        Color[] colors = new Color[count];
        for (int i = 0; i < count; i++) {
            colors[i] = new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 * (count - i) / count);
        }
        return colors;
    }
}
