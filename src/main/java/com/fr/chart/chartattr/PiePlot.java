package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * A plot of pies: one for each category, its sectors the series' shares, parted by white borders.
 */
public class PiePlot extends Plot {

    public PiePlot() {
        getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrBorder(Color.white, 1));
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        PiePlotGlyph glyph = new PiePlotGlyph();
        install4PlotGlyph(glyph, chartData);
        return glyph;
    }

    protected DataPoint createDataPoint() {
        return new DataPoint4Pie();
    }

    public ChartData defaultChartData() {
        return new NormalChartData(new Object[]{ChartUtils.SAMPLE_CATE[0]}, ChartUtils.SAMPLE_CATE,
                new Object[][]{{ChartUtils.SAMPLE_VALUES[0][0]}, {ChartUtils.SAMPLE_VALUES[0][1]}, {ChartUtils.SAMPLE_VALUES[0][2]}});
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof PiePlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Pie");
    }
}
