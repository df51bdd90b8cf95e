package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.NumberAxisGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * A plot with a category axis and value axes: the y axis, and a second axis on the right for the series the
 * conditions put there. The value axes' ranges hold the data of their series, stacked where the plot stacks.
 */
public abstract class RectanglePlot extends Plot {

    private static final int TOP = 1;
    private static final int LEFT = 2;
    private static final int BOTTOM = 3;
    private static final int RIGHT = 4;

    private Axis xAxis = new CategoryAxis();
    private Axis yAxis = new ValueAxis();
    private Axis secondAxis;

    public Axis getxAxis() {
        return xAxis;
    }

    public void setxAxis(Axis axis) {
        this.xAxis = axis;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    public void setyAxis(Axis axis) {
        this.yAxis = axis;
    }

    public Axis getSecondAxis() {
        return secondAxis;
    }

    public void setSecondAxis(Axis axis) {
        this.secondAxis = axis;
    }

    /**
     * Gives the glyph its axes: the category axis at the bottom and the value axes at the left and right, or, for
     * a horizontal plot, the category axis at the left and the value axes at the bottom and the top.
     */
    protected void installAxisGlyph(RectanglePlotGlyph glyph, ChartData data, boolean stacked, boolean horizontal) {
        NormalChartData normalData = (NormalChartData) data;
        AxisGlyph x = xAxis.createAxisGlyph(data);
        AxisGlyph y = createValueAxisGlyph(yAxis, normalData, "LEFT", stacked);
        if (horizontal) {
            x.setPosition(LEFT);
            y.setPosition(BOTTOM);
        }
        glyph.setxAxisGlyph(x);
        glyph.setyAxisGlyph(y);
        if (isUseSecondAxis()) {
            AxisGlyph second = createValueAxisGlyph(secondAxis == null ? new ValueAxis() : secondAxis, normalData, "RIGHT", stacked);
            second.setPosition(horizontal ? TOP : RIGHT);
            glyph.setSecondAxisGlyph(second);
        }
    }

    private AxisGlyph createValueAxisGlyph(Axis axis, NormalChartData data, String position, boolean stacked) {
        NumberAxisGlyph glyph = (NumberAxisGlyph) axis.createAxisGlyph(data);
        if (stacked) {
            double[] range = getStackedRange(data, position);
            glyph.initMinMaxValue(range[0], range[1]);
        } else {
            glyph.initMinMaxValue(getMinValueFromData(data, false, position), getMaxValueFromData(data, position));
        }
        return glyph;
    }

    /**
     * @return the lowest sum of negative values and the highest sum of positive values of the series on the
     * axis at a category
     */
    protected double[] getStackedRange(NormalChartData data, String position) {
        double min = 0;
        double max = 0;
        for (int c = 0; c < data.getCategoryLabelCount(); c++) {
            double positive = 0;
            double negative = 0;
            for (int s = 0; s < data.getSeriesCount(); s++) {
                Number value = data.getValueAt(s, c);
                AttrAxisPosition axis = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, s);
                if (value != null && ComparatorUtils.equals(axis.getAxisPosition(), position)) {
                    if (value.doubleValue() > 0) {
                        positive += value.doubleValue();
                    } else {
                        negative += value.doubleValue();
                    }
                }
            }
            min = Math.min(min, negative);
            max = Math.max(max, positive);
        }
        return new double[]{min, max};
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.SAMPLE_CATE, ChartUtils.SAMPLE_SERIES, ChartUtils.SAMPLE_VALUES);
    }

    /**
     * Evaluates the formulas of the conditions and of the axes (ranges, units, titles, alert lines).
     */
    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        Axis[] axes = {xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null) {
                axes[i].dealFormula(calculator);
            }
        }
    }

    public void buidExecuteSequenceList(List sequence, Calculator calculator) {
        super.buidExecuteSequenceList(sequence, calculator);
        Axis[] axes = {xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null) {
                axes[i].buidExecuteSequenceList(sequence, calculator);
            }
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        Axis[] axes = {xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null) {
                axes[i].modFormulaString(mod);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("xAxis".equals(tagName)) {
                xAxis = (Axis) GeneralXMLTools.readXMLable(reader);
            } else if ("yAxis".equals(tagName)) {
                yAxis = (Axis) GeneralXMLTools.readXMLable(reader);
            } else if ("secondAxis".equals(tagName)) {
                secondAxis = (Axis) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        GeneralXMLTools.writeXMLable(writer, xAxis, "xAxis");
        GeneralXMLTools.writeXMLable(writer, yAxis, "yAxis");
        GeneralXMLTools.writeXMLable(writer, secondAxis, "secondAxis");
    }

    public Object clone() throws CloneNotSupportedException {
        RectanglePlot cloned = (RectanglePlot) super.clone();
        cloned.xAxis = xAxis == null ? null : (Axis) xAxis.clone();
        cloned.yAxis = yAxis == null ? null : (Axis) yAxis.clone();
        cloned.secondAxis = secondAxis == null ? null : (Axis) secondAxis.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof RectanglePlot && super.equals(o) && ComparatorUtils.equals(((RectanglePlot) o).xAxis, xAxis)
                && ComparatorUtils.equals(((RectanglePlot) o).yAxis, yAxis) && ComparatorUtils.equals(((RectanglePlot) o).secondAxis, secondAxis);
    }
}
