package com.fr.chart.chartglyph;

import com.fr.chart.base.TextAttr;

import java.awt.Graphics2D;

/**
 * The title of a chart or of an axis.
 */
public class TitleGlyph extends TextGlyph {

    public TitleGlyph() {
        setVisible(false);
    }

    public TitleGlyph(String text, TextAttr textAttr) {
        super(text, textAttr);
    }

    /**
     * Draws the title of an axis in the bounds the axis gives it.
     */
    public void drawAxisTitle(Graphics2D g2d, int resolution) {
        draw(g2d, resolution);
    }
}
