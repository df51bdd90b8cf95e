package com.fr.chart.chartglyph;

/**
 * A point of a stock plot: its open, high, low, close and volume values.
 */
public class DataPoint4Stock extends DataPoint {

    private final double[] stockValues = new double[5];

    public double[] getStockValues() {
        return stockValues;
    }
}
