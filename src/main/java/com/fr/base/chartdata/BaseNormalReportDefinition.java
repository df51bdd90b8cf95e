package com.fr.base.chartdata;

import java.util.Collection;

/**
 * A report definition of the usual chart data: a category formula and series of name and value formulas.
 */
public interface BaseNormalReportDefinition extends BaseReportDefinition {

    void setCategoryName(Object categoryName);

    void addAll(Collection seriesDefinitions);
}
