package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * The plot of a chart: the kind of chart it draws and its settings.
 */
public interface BasePlot extends XMLable {

    /**
     * @return the name the plot's kind is shown by
     */
    String getPlotName();

    /**
     * @return the plot's kind, the simple name of its class
     */
    String getPlotType();
}
