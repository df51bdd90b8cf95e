package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Arc2D;

/**
 * A sector filled half transparent, outlined in its colour.
 */
public class ArcTransparentChartStyle extends BarTransparentChartStyle {

    public ArcTransparentChartStyle(Color color, Arc2D.Double arc, boolean drawBorder) {
        super(color, arc, drawBorder);
    }
}
