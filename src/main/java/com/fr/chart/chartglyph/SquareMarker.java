package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A square marker, its size the side.
 */
public class SquareMarker extends Marker {

    public Shape createShape(double x, double y) {
        return new Rectangle2D.Double(x - getSize() / 2, y - getSize() / 2, getSize(), getSize());
    }
}
