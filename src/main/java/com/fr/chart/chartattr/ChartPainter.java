package com.fr.chart.chartattr;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * The value of a chart cell of an executed report: the chart laid out with the report's data, drawn to the
 * size of the cell (or of the float element) it stands in.
 */
public class ChartPainter implements BaseChartPainter, Painter {

    private final BaseChartGlyph chartGlyph;

    public ChartPainter(BaseChartGlyph chartGlyph) {
        this.chartGlyph = chartGlyph;
    }

    /**
     * Draws the chart into a width × height area at the origin.
     */
    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        g.drawImage(chartGlyph.toImage(width, height, resolution), 0, 0, null);
    }

    public BufferedImage toFloatImage(int width, int height, int resolution) {
        return (BufferedImage) chartGlyph.toImage(width, height, resolution);
    }
}
