package com.fr.base.chartdata;

/**
 * A series of a chart's data definition: its name and its values, each a formula or a text.
 */
public interface BaseSeriesDefinition {

    Object getSeriesName();

    void setSeriesName(Object seriesName);

    Object getValue();

    void setValue(Object value);
}
