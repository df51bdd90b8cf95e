package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * A piece of a stacked column with a gloss: the top piece lights the whole column, the first piece drawn
 * shades it.
 */
public class StackedBarHighLightStyle extends BarHighLightStyle {

    private static final int SHADE_ALPHA = 40;

    private boolean top = false;
    private boolean firstDraw = false;

    public StackedBarHighLightStyle(Color color, Rectangle2D rect, boolean horizontal, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder, axisReversed);
        this.horizontal = horizontal;
    }

    public void setIsTop(boolean top) {
        this.top = top;
    }

    public void setFirstDraw(boolean firstDraw) {
        this.firstDraw = firstDraw;
    }

    public void paintStyle(Graphics g) {
        Rectangle2D column = totalRect == null ? (Rectangle2D) shape : totalRect;
        if (firstDraw) {
            fill(g, new Rectangle2D.Double(column.getX() + 2, column.getY() + 2, column.getWidth(), column.getHeight()),
                    withAlpha(Color.black, SHADE_ALPHA), 1f);
        }
        fill(g, shape, color, 1f);
        if (top) {
            paintGloss(g, column);
        }
    }
}
