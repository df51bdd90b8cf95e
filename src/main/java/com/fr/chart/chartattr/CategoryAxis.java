package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;

/**
 * An axis of the categories of the data, at the bottom of a plot unless it is placed elsewhere.
 */
public class CategoryAxis extends Axis {

    private static final int BOTTOM = 3;

    public CategoryAxis() {
        setPosition(BOTTOM);
    }

    /**
     * @return the axis's glyph with its settings and the data's category labels (with their second and third
     * levels)
     */
    public AxisGlyph createAxisGlyph(ChartData plotData) {
        CategoryAxisGlyph glyph = new CategoryAxisGlyph();
        NormalChartData data = (NormalChartData) plotData;
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            glyph.addCategoryLabel(data.getCategoryPresentLabel(i));
        }
        Object[] second = data.getSecondCates();
        for (int i = 0; second != null && i < second.length; i++) {
            glyph.addSecondLabel(second[i]);
        }
        Object[] third = data.getThirdCates();
        for (int i = 0; third != null && i < third.length; i++) {
            glyph.addThirdLabel(third[i]);
        }
        glyph.initMinMaxValue(0, data.getCategoryLabelCount());
        initAxisGlyph(glyph);
        return glyph;
    }
}
