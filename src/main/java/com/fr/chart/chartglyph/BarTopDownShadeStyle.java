package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * A bar shaded from a lighter colour at its top (its left in a horizontal plot) to its colour.
 */
public class BarTopDownShadeStyle extends ChartStyle {

    private final boolean horizontal;

    public BarTopDownShadeStyle(Color color, Rectangle2D rect, boolean horizontal, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder);
        this.horizontal = horizontal;
    }

    public void paintStyle(Graphics g) {
        Rectangle2D area = totalRect == null ? (Rectangle2D) shape : totalRect;
        fill(g, shape, gradient(area, color.brighter(), color, horizontal), 1f);
    }
}
