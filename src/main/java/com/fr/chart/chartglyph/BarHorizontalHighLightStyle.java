package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A bar of a horizontal plot with a gloss along its upper half.
 */
public class BarHorizontalHighLightStyle extends BarHighLightStyle {

    public BarHorizontalHighLightStyle(Color color, Rectangle2D rect, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder, axisReversed);
        horizontal = true;
    }
}
