package com.fr.chart.chartglyph;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

/**
 * Points of the round shapes of charts.
 */
public class Cylinder {

    private Cylinder() {
    }

    /**
     * @return the point of the arc's ellipse at the angle, in degrees counterclockwise from three o'clock
     */
    public static Point2D getArcPoint(Arc2D arc, double angle) {
        double radians = Math.toRadians(angle);
        return new Point2D.Double(arc.getCenterX() + arc.getWidth() / 2 * Math.cos(radians),
                arc.getCenterY() - arc.getHeight() / 2 * Math.sin(radians));
    }
}
