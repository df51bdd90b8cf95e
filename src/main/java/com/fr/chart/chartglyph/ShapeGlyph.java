package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.general.Background;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.Serializable;

/**
 * A shape of a chart (a bar, a sector, an area) filled with a background at an opacity, with an outline.
 */
public class ShapeGlyph implements Glyph, Serializable, Cloneable {

    private Shape shape;
    private Background background;
    private float alpha = 1f;
    private int borderStyle = 0;
    private Color borderColor;

    public ShapeGlyph() {
    }

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Takes the fill, opacity and outline the conditions give the point's series, its colour from the palette
     * by series.
     */
    public void dealCondition(ConditionCollection collection, DataPoint point, Color[] colors) {
        background = ((AttrBackground) collection.getDataSeriesCondition(AttrBackground.class, point, colors)).getSeriesBackground();
        alpha = ((AttrAlpha) collection.getDataSeriesCondition(AttrAlpha.class, point, colors)).getAlpha();
        AttrBorder border = (AttrBorder) collection.getDataSeriesCondition(AttrBorder.class, point, colors);
        borderStyle = border.getBorderStyle();
        borderColor = border.getBorderColor();
    }

    /**
     * Fills the shape with the point's colour from the palette by category, unless a condition gives the
     * series its own fill; a null palette changes nothing.
     */
    public void dealConditionWithSeriesColor(ConditionCollection collection, DataPoint point, Color[] categoryColors) {
        if (categoryColors == null || categoryColors.length == 0) {
            return;
        }
        Color color = categoryColors[point.getCategoryIndex() % categoryColors.length];
        background = ((AttrBackground) collection.getDataSeriesCondition(AttrBackground.class, point.getSeriesIndex(), color)).getSeriesBackground();
    }

    public void draw(Graphics g, int resolution) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Composite oldComposite = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        if (background != null) {
            background.paint(g2d, shape);
        }
        if (borderStyle != 0 && borderColor != null) {
            g2d.setPaint(borderColor);
            GraphHelper.draw(g2d, shape, borderStyle);
        }
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
