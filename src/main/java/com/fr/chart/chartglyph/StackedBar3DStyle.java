package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A piece of a stacked column drawn as a block.
 */
public class StackedBar3DStyle extends BarVertical3DStyle {

    public StackedBar3DStyle(Color color, Rectangle2D rect, boolean horizontal, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder, axisReversed);
    }
}
