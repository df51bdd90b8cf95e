package com.fr.chart.chartglyph;

/**
 * A plot of stock prices along a category axis, whose column width its axis gives.
 */
public abstract class StockPlotGlyph extends RectanglePlotGlyph {
}
