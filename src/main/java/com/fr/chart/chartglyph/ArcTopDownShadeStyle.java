package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Arc2D;

/**
 * A sector shaded from a lighter colour at the top of its pie to its colour at the bottom.
 */
public class ArcTopDownShadeStyle extends ChartStyle {

    private final Arc2D.Double pie;

    public ArcTopDownShadeStyle(Color color, Arc2D.Double arc, Arc2D.Double pie, boolean drawBorder) {
        super(color, arc, drawBorder);
        this.pie = pie;
    }

    public void paintStyle(Graphics g) {
        fill(g, shape, gradient(pie.getFrame(), color.brighter(), color, false), 1f);
    }
}
