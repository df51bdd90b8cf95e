package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * A combined plot: each series drawn as its conditions' CustomAttr says (bars by default; lines, stacked bars
 * or stacked areas), over shared axes whose range holds the stacks.
 */
public class CustomPlot extends RectanglePlot {

    public CustomPlot() {
        getConditionCollection().setDefaultAttr(new CustomAttr());
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        CustomPlotGlyph glyph = new CustomPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData, true, false);
        Bar2DPlotGlyph bar = new Bar2DPlotGlyph();
        Bar2DPlotGlyph stackedBar = new Bar2DPlotGlyph();
        stackedBar.setStacked(true);
        AreaPlotGlyph stackedArea = new AreaPlotGlyph();
        stackedArea.setStacked(true);
        LinePlotGlyph line = new LinePlotGlyph();
        CategoryPlotGlyph[] parts = {bar, stackedBar, line, stackedArea};
        for (int i = 0; i < parts.length; i++) {
            install4PlotGlyph(parts[i], chartData);
            installAxisClones(glyph, parts[i]);
        }
        glyph.setBar2DPlotGlyph(bar);
        glyph.setBar2DPlotGlyphStack(stackedBar);
        glyph.setLinePlotGlyph(line);
        glyph.setAreaPlotGlyphStack(stackedArea);
        return glyph;
    }

    private static void installAxisClones(RectanglePlotGlyph from, RectanglePlotGlyph to) {
        try {
            to.setxAxisGlyph((AxisGlyph) from.getxAxisGlyph().clone());
            to.setyAxisGlyph((AxisGlyph) from.getyAxisGlyph().clone());
            to.setSecondAxisGlyph(from.getSecondAxisGlyph() == null ? null : (AxisGlyph) from.getSecondAxisGlyph().clone());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * @return the range of the series on the axis: their values, and the sums of the stacked bars and of the
     * stacked areas at a category
     */
    protected double[] getStackedRange(NormalChartData data, String position) {
        double min = getMinValueFromData(data, false, position);
        double max = getMaxValueFromData(data, position);
        for (int c = 0; c < data.getCategoryLabelCount(); c++) {
            double[] sums = new double[4];
            for (int s = 0; s < data.getSeriesCount(); s++) {
                int renderer = ((CustomAttr) getConditionCollection().getAttrByResult(new DataSeries(s))).getRenderer();
                AttrAxisPosition axis = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, s);
                Number value = data.getValueAt(s, c);
                if (value != null && ComparatorUtils.equals(axis.getAxisPosition(), position) && renderer != 1 && renderer != 2 && renderer != 4) {
                    int group = (renderer == 3 ? 0 : 2) + (value.doubleValue() > 0 ? 1 : 0);
                    sums[group] += value.doubleValue();
                }
            }
            min = Math.min(min, Math.min(sums[0], sums[2]));
            max = Math.max(max, Math.max(sums[1], sums[3]));
        }
        return new double[]{min, max};
    }

    /**
     * @return a series that can be drawn as an area as well as bars or a line
     */
    protected DataSeries createDataSeries(int seriesIndex) {
        return new DataSeries4Area(seriesIndex);
    }

    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] seriesColors) {
        int renderer = ((CustomAttr) getConditionCollection().getAttrByResult(dataSeries)).getRenderer();
        return renderer == 2 || renderer == 4 ? getLegendMarkerIcon4Line(dataSeries, seriesColors) : super.getLegendMarkerIcon(dataSeries, seriesColors);
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof CustomPlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Custom");
    }
}
