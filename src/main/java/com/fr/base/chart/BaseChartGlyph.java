package com.fr.base.chart;

import java.awt.Image;

/**
 * A chart laid out with its data, ready to be drawn.
 */
public interface BaseChartGlyph extends Glyph {

    /**
     * @return the chart drawn into an image of the size, its texts at the resolution
     */
    Image toImage(int width, int height, int resolution);
}
