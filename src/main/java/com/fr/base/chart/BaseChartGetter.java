package com.fr.base.chart;

import com.fr.stable.bridge.StableFactory;

/**
 * The charts a report can offer of each kind, which the chart module gives (registered as "BaseChartGetter").
 */
public abstract class BaseChartGetter {

    /**
     * @param chartContent a kind of chart: Bar, Line, Pie or Radar
     * @return new charts of the kind's variants, none for another kind
     */
    public static BaseChart[] getStaticChartTypes(String chartContent) {
        BaseChartGetter getter = (BaseChartGetter) StableFactory.createNewObject("BaseChartGetter");
        return getter == null ? new BaseChart[0] : getter.getChartTypes(chartContent);
    }

    protected abstract BaseChart[] getChartTypes(String chartContent);
}
