package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A round marker, its size the diameter.
 */
public class RoundMarker extends Marker {

    public Shape createShape(double x, double y) {
        return new Ellipse2D.Double(x - getSize() / 2, y - getSize() / 2, getSize(), getSize());
    }
}
