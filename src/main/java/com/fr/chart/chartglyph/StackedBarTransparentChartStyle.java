package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A piece of a stacked column filled half transparent.
 */
public class StackedBarTransparentChartStyle extends BarTransparentChartStyle {

    public StackedBarTransparentChartStyle(Color color, Rectangle2D rect, boolean horizontal, boolean drawBorder, boolean axisReversed) {
        super(color, rect, horizontal, drawBorder, axisReversed);
    }
}
