package com.fr.chart.base;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Bar3DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.LinePlot;
import com.fr.chart.chartattr.PiePlot;
import com.fr.chart.chartattr.RadarPlot;

/**
 * The charts of each kind: Bar (flat, 3D), Line, Pie and Radar.
 */
public class ChartGetter extends BaseChartGetter {

    protected BaseChart[] getChartTypes(String chartContent) {
        if ("Bar".equals(chartContent)) {
            return new BaseChart[]{new Chart(new Bar2DPlot()), new Chart(new Bar3DPlot())};
        } else if ("Line".equals(chartContent)) {
            return new BaseChart[]{new Chart(new LinePlot())};
        } else if ("Pie".equals(chartContent)) {
            return new BaseChart[]{new Chart(new PiePlot())};
        } else if ("Radar".equals(chartContent)) {
            return new BaseChart[]{new Chart(new RadarPlot())};
        }
        return new BaseChart[0];
    }
}
