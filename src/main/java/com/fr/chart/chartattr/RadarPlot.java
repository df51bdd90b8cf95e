package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A radar plot: the categories are spokes, each series a polygon through its values on them (filled where the
 * plot fills), over the rings of its value axis.
 */
public class RadarPlot extends Plot {

    private Axis radarAxis = new ValueAxis();
    private boolean filled = false;
    private Color intervalColor;

    public Axis getyAxis() {
        return radarAxis;
    }

    public void setyAxis(Axis axis) {
        this.radarAxis = axis;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        RadarPlotGlyph glyph = new RadarPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        RadarAxisGlyph axis = new RadarAxisGlyph();
        radarAxis.initAxisGlyph(axis);
        NormalChartData data = (NormalChartData) chartData;
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            axis.addCategoryLabel(data.getCategoryPresentLabel(i));
        }
        axis.initMinMaxValue(getMinValueFromData(data, false, "LEFT"), getMaxValueFromData(data, "LEFT"));
        glyph.setRadarAxisGlyph(axis);
        glyph.setFilled(filled);
        glyph.setIntervalColor(intervalColor);
        return glyph;
    }

    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] seriesColors) {
        return getLegendMarkerIcon4Line(dataSeries, seriesColors);
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.SAMPLE_CATE, ChartUtils.SAMPLE_SERIES, ChartUtils.SAMPLE_VALUES);
    }

    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        radarAxis.dealFormula(calculator);
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        radarAxis.modFormulaString(mod);
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof RadarPlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Radar");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        if ("RadarAttr".equals(reader.getTagName())) {
            filled = reader.getAttrAsBoolean("isFilled", false);
            intervalColor = reader.getAttrAsColor("intervalColor", null);
        } else if ("RadarAxis".equals(reader.getTagName())) {
            radarAxis = (Axis) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RadarAttr").attr("isFilled", filled).attr("intervalColor", intervalColor).end();
        GeneralXMLTools.writeXMLable(writer, radarAxis, "RadarAxis");
    }

    public Object clone() throws CloneNotSupportedException {
        RadarPlot cloned = (RadarPlot) super.clone();
        cloned.radarAxis = (Axis) radarAxis.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof RadarPlot && super.equals(o) && ComparatorUtils.equals(((RadarPlot) o).radarAxis, radarAxis)
                && ((RadarPlot) o).filled == filled && ComparatorUtils.equals(((RadarPlot) o).intervalColor, intervalColor);
    }
}
