package com.fr.base.chartdata;

import com.fr.script.Calculator;

/**
 * A definition of chart data evaluated from the cells of the executed report.
 */
public interface BaseReportDefinition {

    /**
     * @return the chart data the definition's formulas give with the calculator, null when they fail
     */
    ChartData calculateChartDataWithFormCalculator(Calculator calculator);
}
