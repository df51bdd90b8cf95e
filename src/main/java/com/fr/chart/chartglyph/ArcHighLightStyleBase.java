package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

/**
 * The light disc behind the sectors of a highlighted pie.
 */
public class ArcHighLightStyleBase extends ChartStyle {

    private static final int LIGHT_ALPHA = 90;

    public ArcHighLightStyleBase(Arc2D.Double arc) {
        super(new Color(220, 220, 220), arc, false);
    }

    public void paintStyle(Graphics g) {
        fill(g, new Ellipse2D.Double(shape.getBounds2D().getX(), shape.getBounds2D().getY(), shape.getBounds2D().getWidth(),
                shape.getBounds2D().getHeight()), withAlpha(color, LIGHT_ALPHA), 1f);
    }
}
