package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MapChartData;

/**
 * A plot of a map, whose data are values by area; maps are a licensed feature (VT4FR.CHART_MAP) that a chart
 * checks for when it reads one. A map has no legend of series.
 */
public abstract class MapPlot extends Plot {

    public MapPlot() {
        resetNullLegendAttr();
    }

    public ChartData defaultChartData() {
        return new MapChartData();
    }

    public ChartData createNullChartData() {
        return new MapChartData();
    }
}
