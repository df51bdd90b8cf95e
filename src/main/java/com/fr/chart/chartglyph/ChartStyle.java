package com.fr.chart.chartglyph;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A plot style of a data point (3D, highlight, shade, transparent) drawn in place of its plain shape, from the
 * point's colour. A point of a stacked column may also paint over the rectangle of the whole column.
 */
public abstract class ChartStyle implements Serializable {

    protected final Color color;
    protected final Shape shape;
    protected final boolean drawBorder;
    protected Rectangle2D totalRect;

    protected ChartStyle(Color color, Shape shape, boolean drawBorder) {
        this.color = color;
        this.shape = shape;
        this.drawBorder = drawBorder;
    }

    public void setTotalRect(Rectangle2D totalRect) {
        this.totalRect = totalRect;
    }

    public abstract void paintStyle(Graphics g);

    /**
     * Fills the shape with the paint at the opacity, and outlines it in the darker colour where the style draws
     * borders.
     */
    protected void fill(Graphics g, Shape area, Paint paint, float alpha) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2d.setPaint(paint);
        g2d.fill(area);
        if (drawBorder) {
            g2d.setComposite(oldComposite);
            g2d.setPaint(color.darker());
            g2d.setStroke(new BasicStroke(1f));
            g2d.draw(area);
        }
        g2d.setStroke(oldStroke);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    /**
     * @return a paint from the lighter colour at one side of the rectangle to the colour at the other: top to
     * bottom, or left to right when across
     */
    protected Paint gradient(Rectangle2D rect, Color from, Color to, boolean across) {
        return across ? new GradientPaint((float) rect.getMinX(), 0, from, (float) rect.getMaxX(), 0, to)
                : new GradientPaint(0, (float) rect.getMinY(), from, 0, (float) rect.getMaxY(), to);
    }

    protected static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }
}
