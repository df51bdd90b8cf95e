package com.fr.chart.chartglyph;

/**
 * A plot of a map, which the web client draws on a canvas of its own.
 */
public abstract class MapPlotGlyph extends PlotGlyph {
}
