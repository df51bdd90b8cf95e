package com.fr.base.chart;

import java.awt.image.BufferedImage;

/**
 * Paints a chart.
 */
public interface BaseChartPainter {

    /**
     * @return the chart drawn into an image of the size
     */
    BufferedImage toFloatImage(int width, int height, int resolution);
}
