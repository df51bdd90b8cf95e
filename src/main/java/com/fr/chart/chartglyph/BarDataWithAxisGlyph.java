package com.fr.chart.chartglyph;

/**
 * Where a series' bars go: the category axis, the value axis of the series, and the series' slot among the
 * bars that share a category.
 */
public class BarDataWithAxisGlyph {

    private final AxisGlyph categoryAxisGlyph;
    private final AxisGlyph valueAxisGlyph;
    private final int seriesCount;
    private final int seriesIndex;

    public BarDataWithAxisGlyph(AxisGlyph categoryAxisGlyph, AxisGlyph valueAxisGlyph, int seriesCount, int seriesIndex) {
        this.categoryAxisGlyph = categoryAxisGlyph;
        this.valueAxisGlyph = valueAxisGlyph;
        this.seriesCount = seriesCount;
        this.seriesIndex = seriesIndex;
    }

    public AxisGlyph getCategoryAxisGlyph() {
        return categoryAxisGlyph;
    }

    public AxisGlyph getValueAxisGlyph() {
        return valueAxisGlyph;
    }

    public int getSeriesCount() {
        return seriesCount;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }
}
