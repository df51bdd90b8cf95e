package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The charts of a report cell (registered as "CC"): one of them, the selected, is drawn. When the report is
 * executed, the selected chart's formulas and data definition are evaluated with the report's calculator and
 * the chart is laid out with the data into a painter, the value the cell then shows as an image.
 */
public class ChartCollection implements BaseChartCollection, Cloneable {

    private List charts = new ArrayList();
    private int selectedIndex = 0;
    private String id = "";
    private int sheetIndex = 0;
    private String ecName = "";

    public void setID(String id) {
        this.id = id;
    }

    public void setSheetIndex(int index) {
        this.sheetIndex = index;
    }

    public void setECName(String name) {
        this.ecName = name;
    }

    public void addChart(BaseChart chart) {
        charts.add(chart);
    }

    public int getChartCount() {
        return charts.size();
    }

    public String getChartName(int index) {
        return getChart(index).getChartName();
    }

    public BaseChart getChartWithIndex(int index) {
        return getChart(index);
    }

    private Chart getChart(int index) {
        return (Chart) charts.get(index);
    }

    /**
     * @return the chart drawn, null when there is none
     */
    private Chart getSelectedChart() {
        return charts.isEmpty() ? null : getChart(Math.min(selectedIndex, charts.size() - 1));
    }

    public String getPlotType() {
        return getSelectedChart() == null ? "" : getSelectedChart().getPlotType();
    }

    public void switchPlot(BasePlot plot) {
        if (getSelectedChart() != null) {
            getSelectedChart().switchPlot((Plot) plot);
        }
    }

    /**
     * @return whether a plot of the charts refreshes itself
     */
    public boolean isNeedRefreshButton() {
        for (int i = 0; i < charts.size(); i++) {
            Plot plot = getChart(i).getPlot();
            if (plot != null && plot.getAutoRefreshPerSecond() > 0) {
                return true;
            }
        }
        return false;
    }

    public void removeAllNameObject() {
        charts.clear();
        selectedIndex = 0;
    }

    /**
     * @return the selected chart laid out with the data of its definition, evaluated with the calculator (a copy
     * of the chart is, so the template keeps its own); a chart whose data can't be had shows its empty data
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int heigth) {
        Chart chart = copySelectedChart();
        if (chart == null) {
            return null;
        }
        chart.dealFormula(calculator);
        ChartData data = null;
        TopDefinition definition = chart.getFilterDefinition();
        if (definition instanceof ReportDataDefinition) {
            data = ((ReportDataDefinition) definition).calculateChartDataWithFormCalculator(calculator);
        } else if (definition instanceof TableDataDefinition) {
            data = ((TableDataDefinition) definition).calculateChartData(calculator);
        }
        return new ChartPainter(chart.createGlyph(data == null ? chart.createNullChartData() : data));
    }

    /**
     * @return the selected chart laid out with its plot's sample data
     */
    public BaseChartPainter createChartPainterNoData(Calculator calculator, int width, int heigth) {
        Chart chart = copySelectedChart();
        return chart == null ? null : new ChartPainter(chart.createGlyph(chart.defaultChartData()));
    }

    private Chart copySelectedChart() {
        try {
            return getSelectedChart() == null ? null : (Chart) getSelectedChart().clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void dealFormula(Calculator calculator) {
        for (int i = 0; i < charts.size(); i++) {
            getChart(i).dealFormula(calculator);
        }
    }

    public List buidExecuteSequenceList(Calculator calculator) {
        List sequence = new ArrayList();
        for (int i = 0; i < charts.size(); i++) {
            getChart(i).buidExecuteSequenceList(sequence, calculator);
        }
        return sequence;
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < charts.size(); i++) {
            getChart(i).modFormulaString(mod);
        }
    }

    /**
     * @return the names the report definitions of the charts depend on
     */
    public String[] dependence(CalculatorProvider calculator) {
        String[] names = ArrayUtils.EMPTY_STRING_ARRAY;
        for (int i = 0; i < charts.size(); i++) {
            TopDefinition definition = getChart(i).getFilterDefinition();
            if (definition instanceof ReportDataDefinition) {
                names = (String[]) ArrayUtils.addAll(names, ((ReportDataDefinition) definition).dependence(calculator));
            }
        }
        return names;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (!reader.isChildNode()) {
                        id = reader.getAttrAsString("id", "");
                        selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
                    } else if (Chart.XML_TAG.equals(reader.getTagName())) {
                        readChart(reader);
                    }
                }
            });
        }
    }

    /**
     * Reads a chart of the class the element names; what the chart refuses to read (a map without its licence)
     * stops the reading.
     */
    private void readChart(XMLableReader reader) {
        Chart chart;
        try {
            chart = (Chart) Class.forName(reader.getAttrAsString("class", Chart.class.getName())).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        }
        charts.add(reader.readXMLObject(chart));
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("id", id).attr("selectedIndex", selectedIndex);
        for (int i = 0; i < charts.size(); i++) {
            getChart(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection) super.clone();
        cloned.charts = new ArrayList();
        for (int i = 0; i < charts.size(); i++) {
            cloned.charts.add(getChart(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ChartCollection && ComparatorUtils.equals(((ChartCollection) o).charts, charts)
                && ((ChartCollection) o).selectedIndex == selectedIndex;
    }
}
