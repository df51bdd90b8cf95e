package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * A series of an area plot: the filled area under its line, drawn beneath the line and its points.
 */
public class DataSeries4Area extends DataSeries {

    private ShapeGlyph areaGlyph;

    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }

    public void setAreaGlyph(ShapeGlyph areaGlyph) {
        this.areaGlyph = areaGlyph;
    }

    public void draw(Graphics g, int resolution) {
        if (areaGlyph != null) {
            areaGlyph.draw(g, resolution);
        }
        super.draw(g, resolution);
    }
}
