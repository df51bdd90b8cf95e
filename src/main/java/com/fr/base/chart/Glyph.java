package com.fr.base.chart;

import java.awt.Graphics;

/**
 * A part of a chart that draws itself: the chart, its plot, legend, title, axes, series and points.
 */
public interface Glyph {

    /**
     * Draws the glyph; its texts are drawn at the resolution (dots an inch).
     */
    void draw(Graphics g, int resolution);
}
