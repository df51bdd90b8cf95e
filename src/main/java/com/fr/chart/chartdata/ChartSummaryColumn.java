package com.fr.chart.chartdata;

import com.fr.data.util.function.DataFunction;

/**
 * A column of a data set summed up for each category by a function, one series of a chart.
 */
public class ChartSummaryColumn {

    private final String name;
    private final DataFunction function;

    public ChartSummaryColumn(String name, DataFunction function) {
        this.name = name;
        this.function = function;
    }

    public String getName() {
        return name;
    }

    public DataFunction getFunction() {
        return function;
    }
}
