package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A bar of a horizontal plot drawn as a block.
 */
public class BarHorizontal3DStyle extends BarVertical3DStyle {

    public BarHorizontal3DStyle(Color color, Rectangle2D rect, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder, axisReversed);
    }
}
