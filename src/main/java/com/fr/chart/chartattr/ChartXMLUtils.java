package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;

/**
 * Helpers of the charts' XML.
 */
public class ChartXMLUtils {

    private ChartXMLUtils() {
    }

    /**
     * @return the definition read for the chart; where none was read at an element, the chart's definition
     */
    public static TopDefinition deal65XMLDefinition(Chart chart, TopDefinition definition) {
        return definition == null ? chart.getFilterDefinition() : definition;
    }
}
