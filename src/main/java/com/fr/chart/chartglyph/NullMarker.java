package com.fr.chart.chartglyph;

import java.awt.Shape;

/**
 * No marker: draws nothing.
 */
public class NullMarker extends Marker {

    public Shape createShape(double x, double y) {
        return null;
    }
}
