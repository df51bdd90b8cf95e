package com.fr.chart.chartglyph;

/**
 * A point of a stock plot: its open, high, low, close and volume values.
 */
public class DataPoint4Stock extends DataPoint {

    private double[] stockValues = new double[5];

    public double[] getStockValues() {
        return stockValues;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DataPoint4Stock cloned = (DataPoint4Stock) super.clone();
        cloned.stockValues = stockValues.clone();
        return cloned;
    }
}
