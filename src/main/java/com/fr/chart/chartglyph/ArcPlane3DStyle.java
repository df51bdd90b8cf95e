package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Arc2D;

/**
 * A sector of a pie on a base: its colour, lit towards the centre of its pie.
 */
public class ArcPlane3DStyle extends ChartStyle {

    private final Arc2D.Double pie;

    public ArcPlane3DStyle(Color color, Arc2D.Double arc, Arc2D.Double pie, boolean drawBorder) {
        super(color, arc, drawBorder);
        this.pie = pie;
    }

    public void paintStyle(Graphics g) {
        fill(g, shape, new java.awt.RadialGradientPaint((float) pie.getCenterX(), (float) pie.getCenterY(),
                (float) Math.max(1, pie.getWidth() / 2), new float[]{0f, 1f}, new Color[]{color.brighter(), color}), 1f);
    }
}
