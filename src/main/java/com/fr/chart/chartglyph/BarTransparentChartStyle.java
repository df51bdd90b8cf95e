package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A bar filled half transparent, its outline (of the whole column, once known) in the colour.
 */
public class BarTransparentChartStyle extends ChartStyle {

    private static final float ALPHA = 0.5f;

    public BarTransparentChartStyle(Color color, Rectangle2D rect, boolean horizontal, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder);
    }

    protected BarTransparentChartStyle(Color color, Shape shape, boolean drawBorder) {
        super(color, shape, drawBorder);
    }

    public void paintStyle(Graphics g) {
        fill(g, shape, color, ALPHA);
        if (totalRect != null) {
            fill(g, totalRect, withAlpha(color, 0), 1f);
        }
    }
}
