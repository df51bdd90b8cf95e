package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * A bar with a gloss: its colour, lit by a white gradient across the half of the bar nearer its end.
 */
public class BarHighLightStyle extends ChartStyle {

    private static final int GLOSS_ALPHA = 160;

    protected boolean horizontal = false;

    public BarHighLightStyle(Color color, Rectangle2D rect, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder);
    }

    public void paintStyle(Graphics g) {
        fill(g, shape, color, 1f);
        paintGloss(g, (Rectangle2D) shape);
    }

    protected void paintGloss(Graphics g, Rectangle2D rect) {
        Rectangle2D half = horizontal ? new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() / 2)
                : new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth() / 2, rect.getHeight());
        fill(g, half, gradient(half, withAlpha(Color.white, GLOSS_ALPHA), withAlpha(Color.white, 0), !horizontal), 1f);
    }
}
