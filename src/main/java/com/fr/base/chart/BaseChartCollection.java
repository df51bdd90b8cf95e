/*
 * Declares a chart collection that serializes to XML and reports dependencies, holding indexed
 * charts and building painters either from table data with formulas evaluated or with no data.
 */
package com.fr.base.chart;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLable;

import java.util.List;

public interface BaseChartCollection extends XMLable, DependenceProvider {
    final String XML_TAG = "CC";

    /**
     * The default size of a chart is 507 wide by 340 high, kept as floats.
     */
    static final float CHART_DEFAULT_WIDTH = 507;

    static final float CHART_DEFAULT_HEIGHT = 340;

    void setID(String id);

    /**
     * 获取Plot类型 如饼图 返回：Plot
     *
     * @return plot-type
     */
    String getPlotType();

    void setSheetIndex(int index);

    void setECName(String name);

    /**
     * Takes a calculator to evaluate with and the target width and height.
     */
    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int heigth);

    BaseChartPainter createChartPainterNoData(Calculator calculator, int width, int heigth);


    void addChart(BaseChart chart);

    void modFormulaString(MOD_COLUMN_ROW mod_column_row);

    void switchPlot(BasePlot plot);

    void dealFormula(Calculator calc);

    /**
     * Returns a raw List, so callers must cast its elements.
     */
    List buidExecuteSequenceList(Calculator calculator);

    int getChartCount();

    String getChartName(int index);

    /**
     * Indexes match getChartCount and getChartName.
     */
    BaseChart getChartWithIndex(int index);

    boolean isNeedRefreshButton();

    void removeAllNameObject();

}
