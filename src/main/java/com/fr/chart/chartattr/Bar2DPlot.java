package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

/**
 * A plot of flat bars.
 */
public class Bar2DPlot extends BarPlot {

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar2DPlotGlyph glyph = new Bar2DPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        glyph.setHorizontal(isHorizontal());
        glyph.setStacked(isStacked());
        installAxisGlyph(glyph, chartData, isStacked(), isHorizontal());
        return glyph;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof Bar2DPlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Bar2D");
    }
}
