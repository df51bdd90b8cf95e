package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A bar drawn as a block seen from the upper right: its face in the colour, a lighter top and a darker right
 * side at a small depth.
 */
public class BarVertical3DStyle extends ChartStyle {

    private static final double MAX_DEPTH = 6;

    public BarVertical3DStyle(Color color, Rectangle2D rect, boolean drawBorder, boolean axisReversed) {
        super(color, rect, drawBorder);
    }

    public void paintStyle(Graphics g) {
        Rectangle2D rect = (Rectangle2D) shape;
        float d = (float) Math.min(MAX_DEPTH, Math.min(rect.getWidth(), rect.getHeight()) / 3);
        float x1 = (float) rect.getMinX(), x2 = (float) rect.getMaxX(), y1 = (float) rect.getMinY(), y2 = (float) rect.getMaxY();
        fill(g, rect, color, 1f);
        fill(g, polygon(new float[]{x1, x2, x2 + d, x1 + d}, new float[]{y1, y1, y1 - d, y1 - d}), color.brighter(), 1f);
        fill(g, polygon(new float[]{x2, x2 + d, x2 + d, x2}, new float[]{y1, y1 - d, y2 - d, y2}), color.darker(), 1f);
    }

    private static GeneralPath polygon(float[] xs, float[] ys) {
        GeneralPath path = new GeneralPath();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        path.closePath();
        return path;
    }
}
