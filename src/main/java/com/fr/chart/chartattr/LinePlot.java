package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * A plot of lines with round markers at their points.
 */
public class LinePlot extends RectanglePlot {

    public LinePlot() {
        getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrMarkerType("RoundMarker"));
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        LinePlotGlyph glyph = new LinePlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData, false, false);
        return glyph;
    }

    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] seriesColors) {
        return getLegendMarkerIcon4Line(dataSeries, seriesColors);
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof LinePlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Line");
    }
}
