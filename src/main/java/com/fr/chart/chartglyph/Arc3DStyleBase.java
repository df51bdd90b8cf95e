package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

/**
 * The base the sectors of a 3D pie stand on: a shadow disc below the pie.
 */
public class Arc3DStyleBase extends ChartStyle {

    private static final int SHADOW_ALPHA = 60;
    private static final double DROP = 0.08;

    public Arc3DStyleBase(Arc2D.Double arc) {
        super(Color.black, arc, false);
    }

    public void paintStyle(Graphics g) {
        Arc2D arc = (Arc2D) shape;
        double drop = arc.getHeight() * DROP;
        fill(g, new Ellipse2D.Double(arc.getX(), arc.getY() + drop, arc.getWidth(), arc.getHeight()), withAlpha(color, SHADOW_ALPHA), 1f);
    }
}
