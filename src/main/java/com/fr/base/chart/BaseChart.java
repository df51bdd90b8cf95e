package com.fr.base.chart;

import com.fr.base.chartdata.TopDefinition;
import com.fr.stable.xml.XMLable;

import java.text.Format;

/**
 * A chart of a report: its plot, title and the definition of its data.
 */
public interface BaseChart extends XMLable, Cloneable {

    void setFilterDefinition(TopDefinition filterDefinition);

    /**
     * Formats the values of the chart's tooltips with the format of an ad hoc report's values.
     */
    void changePlotFormat4ADHOC(Format format);

    Object clone() throws CloneNotSupportedException;
}
