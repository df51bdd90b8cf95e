package com.fr.chart.base;

import java.awt.Color;

/**
 * Helpers and sample data of charts.
 */
public class ChartUtils {

    /**
     * The default palette: the colours series take in turn.
     */
    public static final Color[] DEFAULT_COLORS = {new Color(99, 178, 238), new Color(118, 218, 145),
            new Color(248, 203, 127), new Color(248, 149, 136), new Color(124, 214, 207), new Color(145, 146, 171),
            new Color(120, 152, 225), new Color(239, 166, 102)};

    /**
     * Sample data of a chart with three category levels: the categories, the series and their values; the
     * second and third levels group the categories evenly.
     */
    public static final Object[] MORE_SERIES = {"Series1", "Series2"};
    public static final Object[] MORE_SECOND_CATE = {"Category1", "Category2", "Category1", "Category2"};
    public static final Object[] SECOND_CATE = {"Group1", "Group2"};
    public static final Object[][] MORE_SECOND_VALUES = {{"10", "20", "30", "40"}, {"15", "25", "35", "45"}};
    public static final Object[] MORE_THIRD_CATE = {"Category1", "Category2", "Category1", "Category2",
            "Category1", "Category2", "Category1", "Category2"};
    public static final Object[] THIRD_SECOND_CATE = {"Group1", "Group2"};
    public static final Object[] THIRD_CATE = {"Area1", "Area2"};
    public static final Object[][] MORE_THIRD_VALUES = {{"10", "20", "30", "40", "50", "60", "70", "80"},
            {"15", "25", "35", "45", "55", "65", "75", "85"}};

    /**
     * Sample data of a chart: three categories and two series.
     */
    public static final Object[] SAMPLE_CATE = {"Category1", "Category2", "Category3"};
    public static final Object[] SAMPLE_SERIES = {"Series1", "Series2"};
    public static final Object[][] SAMPLE_VALUES = {{"30", "50", "40"}, {"20", "35", "60"}};

    private ChartUtils() {
    }

    /**
     * @return a formula text as older documents write it, with the leading "=" the definitions read formulas by
     */
    public static String string2FormulaStr(String text) {
        return text.length() == 0 || text.startsWith("=") ? text : "=" + text;
    }

    /**
     * @return the fill style the designer's preferences choose for new charts; the server keeps no preferences
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        return null;
    }
}
