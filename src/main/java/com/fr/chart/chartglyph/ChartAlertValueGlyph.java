package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * An alert line of a value axis drawn across the plot at its value, with its text at one end (the start of
 * the axis for position 2, the other end else), in the axis's coordinates.
 */
public class ChartAlertValueGlyph {

    private static final double GAP = 2;

    private final NumberAxisGlyph axis;
    private final Formula alertValueFormula;
    private final String alertContent;
    private final FRFont alertFont;
    private final int alertPosition;
    private final Color lineColor;
    private final int lineStyle;
    private final float alpha;
    private double indexValue;
    private GeneralPath alertLabelPaths;
    private Line2D line;

    public ChartAlertValueGlyph(NumberAxisGlyph axis, Formula alertValueFormula, String alertContent, FRFont alertFont,
                                int alertPosition, Color lineColor, int lineStyle, float alpha) {
        this.axis = axis;
        this.alertValueFormula = alertValueFormula;
        this.alertContent = alertContent;
        this.alertFont = alertFont;
        this.alertPosition = alertPosition;
        this.lineColor = lineColor;
        this.lineStyle = lineStyle;
        this.alpha = alpha;
    }

    public Formula getAlertValueFormula() {
        return alertValueFormula;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public FRFont getAlertFont() {
        return alertFont;
    }

    public int getAlertPosition() {
        return alertPosition;
    }

    /**
     * Sets the value the line is drawn at.
     */
    public void setIndexValue(double indexValue) {
        this.indexValue = indexValue;
    }

    /**
     * Sets the bounds of the alert texts drawn on the same side before, which this one's text avoids.
     */
    public void setAlertLabelPaths(GeneralPath alertLabelPaths) {
        this.alertLabelPaths = alertLabelPaths;
    }

    /**
     * Lays the line across the plot at the value.
     */
    public void dealWithAlertLine() {
        line = axis.getGridLine(indexValue)[0];
    }

    public void draw(Graphics2D g2d, int resolution) {
        if (line == null) {
            return;
        }
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2d.setPaint(lineColor);
        GraphHelper.draw(g2d, line, lineStyle);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
        String text = alertContent + "(" + axis.value2String(indexValue) + ")";
        TextAttr textAttr = new TextAttr(alertFont);
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr, resolution);
        boolean atStart = alertPosition == 2;
        double x = atStart ? line.getX1() : line.getX2();
        double y = atStart ? line.getY1() : line.getY2();
        Rectangle2D bounds = axis.shouldBeHeight()
                ? new Rectangle2D.Double(x - dim.getWidth() / 2, atStart ? y : y - dim.getHeight() - GAP, dim.getWidth(), dim.getHeight())
                : new Rectangle2D.Double(atStart ? x + GAP : x - dim.getWidth() - GAP, y - dim.getHeight() - GAP, dim.getWidth(), dim.getHeight());
        if (alertLabelPaths != null) {
            if (alertLabelPaths.intersects(bounds)) {
                return;
            }
            alertLabelPaths.append(bounds, false);
        }
        GlyphUtils.drawStrings(g2d, text, textAttr, bounds, resolution);
    }
}
