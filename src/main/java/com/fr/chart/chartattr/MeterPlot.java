package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of meters, one for each category, showing the first series' values against the style's range; it has
 * no legend.
 */
public class MeterPlot extends Plot {

    private MeterStyle meterStyle = new MeterStyle();
    private TextAttr titleTextAttr = new TextAttr();

    public MeterPlot() {
        resetNullLegendAttr();
    }

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        MeterPlotGlyph glyph = new MeterPlotGlyph(meterStyle, titleTextAttr);
        install4PlotGlyph(glyph, chartData);
        return glyph;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(new Object[]{ChartUtils.SAMPLE_CATE[0]}, new Object[]{ChartUtils.SAMPLE_SERIES[0]},
                new Object[][]{{ChartUtils.SAMPLE_VALUES[0][0]}});
    }

    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        meterStyle.dealFormula(calculator);
    }

    public boolean isMeterPlot() {
        return true;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof MeterPlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Meter");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && MeterStyle.XML_TAG.equals(reader.getTagName())) {
            meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        meterStyle.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        MeterPlot cloned = (MeterPlot) super.clone();
        cloned.meterStyle = (MeterStyle) meterStyle.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof MeterPlot && super.equals(o) && ComparatorUtils.equals(((MeterPlot) o).meterStyle, meterStyle);
    }
}
