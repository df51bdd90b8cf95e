package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;

import java.awt.Color;

/**
 * The marker of a point of a line: a shape filled with the colour and opacity of the series' line.
 */
public class MarkerGlyph extends ShapeGlyph {

    public void dealCondition4Line(ConditionCollection collection, DataPoint point, Color[] colors) {
        setBackground(ColorBackground.getInstance(((AttrColor) collection.getDataSeriesCondition(AttrColor.class, point, colors)).getSeriesColor()));
        setAlpha(((AttrAlpha) collection.getDataSeriesCondition(AttrAlpha.class, point, colors)).getAlpha());
    }
}
