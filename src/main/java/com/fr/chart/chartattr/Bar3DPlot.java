package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of bars drawn as blocks in a room seen at a slant; the bars of a category stand one behind the other
 * unless they are drawn side by side.
 */
public class Bar3DPlot extends BarPlot {

    private static final double SERIES_INTERVAL = 0.5;

    private boolean horizontalDrawBar = false;

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar3DPlotGlyph glyph = new Bar3DPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        glyph.setHorizontal(isHorizontal());
        glyph.setStacked(isStacked());
        glyph.setHorizontalDrawBar(horizontalDrawBar);
        glyph.setSeriesIntervalPercent(SERIES_INTERVAL);
        installAxisGlyph(glyph, chartData, isStacked(), isHorizontal());
        return glyph;
    }

    public boolean is3D() {
        return true;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof Bar3DPlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Bar3D");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Bar3DAttr".equals(reader.getTagName())) {
            horizontalDrawBar = reader.getAttrAsBoolean("horizontalDrawBar", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Bar3DAttr").attr("horizontalDrawBar", horizontalDrawBar).end();
    }

    public boolean equals(Object o) {
        return o instanceof Bar3DPlot && super.equals(o) && ((Bar3DPlot) o).horizontalDrawBar == horizontalDrawBar;
    }
}
