package com.fr.base.chartdata;

/**
 * A report definition of map data: the areas' formula and the value formulas of the titles.
 */
public interface BaseMapSingleReportDefinition extends BaseReportDefinition {

    Object getCategoryName();

    int getTitleValueSize();

    BaseSeriesDefinition getTitleValueWithIndex(int index);
}
