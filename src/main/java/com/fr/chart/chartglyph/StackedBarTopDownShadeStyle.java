package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A piece of a stacked column shaded over the whole column once it knows it (the top piece).
 */
public class StackedBarTopDownShadeStyle extends BarTopDownShadeStyle {

    public StackedBarTopDownShadeStyle(Color color, Rectangle2D rect, boolean horizontal, boolean drawBorder, boolean axisReversed) {
        super(color, rect, horizontal, drawBorder, axisReversed);
    }
}
