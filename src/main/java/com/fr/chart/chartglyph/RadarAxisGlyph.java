package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The axis of a radar plot: a spoke from the centre for each category, the first at twelve o'clock and the
 * others clockwise, on which the values run from the centre (the minimum) out to the maximum. Its grid is a
 * polygon through the spokes at each main unit.
 */
public class RadarAxisGlyph extends NumberAxisGlyph {

    private static final double LABEL_GAP = 4;
    private static final float BACKGROUND_ALPHA = 0.3f;
    private static final Color GRID_COLOR = new Color(220, 220, 220);

    private final List categoryLabels = new ArrayList();
    private Point2D center = new Point2D.Double();
    private double radius;

    public void addCategoryLabel(Object label) {
        categoryLabels.add(label);
    }

    /**
     * Takes the room of the category labels around the spokes from the plot's area.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        double width = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
        double height = GlyphUtils.calculateTextDimensionWithNoRotation("A", getTextAttr(), resolution).getHeight();
        plotBounds.setRect(plotBounds.getX() + width + LABEL_GAP, plotBounds.getY() + height + LABEL_GAP,
                Math.max(0, plotBounds.getWidth() - 2 * (width + LABEL_GAP)), Math.max(0, plotBounds.getHeight() - 2 * (height + LABEL_GAP)));
    }

    /**
     * Centres the spokes in the bounds, as long as the bounds allow.
     */
    public void init(Rectangle2D bounds) {
        center = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
        radius = Math.min(bounds.getWidth(), bounds.getHeight()) / 2;
        axisLength = radius;
    }

    public Point2D getOrigin() {
        return center;
    }

    public void calculateAxisLengthUnit() {
        unitLength = maxValue > minValue ? radius / (maxValue - minValue) : 0;
    }

    /**
     * @return the point of the value on the spoke of the category
     */
    public Point2D getPointInBounds(int categoryIndex, double value) {
        double angle = Math.toRadians(90 - 360.0 * categoryIndex / Math.max(1, categoryLabels.size()));
        double r = Math.max(0, Math.min(value, maxValue) - minValue) * unitLength;
        return new Point2D.Double(center.getX() + r * Math.cos(angle), center.getY() - r * Math.sin(angle));
    }

    private GeneralPath polygonAt(double value) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < categoryLabels.size(); i++) {
            Point2D p = getPointInBounds(i, value);
            if (i == 0) {
                path.moveTo((float) p.getX(), (float) p.getY());
            } else {
                path.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        if (path.getCurrentPoint() != null) {
            path.closePath();
        }
        return path;
    }

    public double getCrossValue() {
        return minValue;
    }

    public double getArrowValue() {
        return maxValue;
    }

    public int getTickSamplingTime() {
        return 1;
    }

    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        double width = 0;
        for (int i = 0; i < categoryLabels.size(); i++) {
            width = Math.max(width, getAxisLabelDim(Utils.objectToString(categoryLabels.get(i)), resolution).getWidth());
        }
        return width;
    }

    /**
     * Draws the grid polygon at each main unit.
     */
    public void drawAxisGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(getMainGridColor() == null ? GRID_COLOR : getMainGridColor());
        for (double value = minValue + getMainUnit(); getMainUnit() > 0 && value <= maxValue + 1E-9; value += getMainUnit()) {
            g2d.draw(polygonAt(value));
        }
        g2d.setPaint(old);
    }

    /**
     * Fills every other band between two grid polygons with the colour.
     */
    public void paintRadarBackground(Graphics2D g2d, Color color) {
        Composite oldComposite = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, BACKGROUND_ALPHA));
        g2d.setPaint(color);
        int band = 0;
        for (double value = minValue + getMainUnit(); getMainUnit() > 0 && value <= maxValue + 1E-9; value += getMainUnit(), band++) {
            if (band % 2 == 0) {
                Area area = new Area(polygonAt(value));
                area.subtract(new Area(polygonAt(value - getMainUnit())));
                g2d.fill(area);
            }
        }
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    /**
     * Draws the spokes.
     */
    protected void drawAxisLine(Graphics g, int resolution) {
        if (lineColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(lineColor);
        for (int i = 0; i < categoryLabels.size(); i++) {
            g2d.draw(new Line2D.Double(center, getPointInBounds(i, maxValue)));
        }
        g2d.setPaint(old);
    }

    /**
     * Draws the values of the main units along the first spoke.
     */
    protected void drawTicks(Graphics g, int resolution) {
        BasicStroke stroke = new BasicStroke(1f);
        for (double value = minValue; getMainUnit() > 0 && value <= maxValue + 1E-9; value += getMainUnit()) {
            Point2D p = getPointInBounds(0, value);
            drawTickLine(g, new Line2D.Double(p.getX() - 2, p.getY(), p.getX() + 2, p.getY()), stroke);
            String label = value2String(value);
            Dimension2D dim = getAxisLabelDim(label, resolution);
            drawLabelAt(g, label, new Rectangle2D.Double(p.getX() + LABEL_GAP, p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()), resolution);
        }
    }

    private void drawLabelAt(Graphics g, String label, Rectangle2D bounds, int resolution) {
        if (isShowAxisLabel()) {
            GlyphUtils.drawStrings(g, label, getTextAttr(), bounds, resolution);
        }
    }

    /**
     * Draws the spokes, the values and the category labels beyond the spokes' ends, in the plot's coordinates.
     */
    public void draw(Graphics g, int resolution) {
        drawAxisLine(g, resolution);
        drawTicks(g, resolution);
        for (int i = 0; i < categoryLabels.size(); i++) {
            String label = Utils.objectToString(categoryLabels.get(i));
            Dimension2D dim = getAxisLabelDim(label, resolution);
            Point2D end = getPointInBounds(i, maxValue);
            double dx = end.getX() - center.getX();
            double dy = end.getY() - center.getY();
            double x = Math.abs(dx) < 1 ? end.getX() - dim.getWidth() / 2 : dx > 0 ? end.getX() + LABEL_GAP : end.getX() - LABEL_GAP - dim.getWidth();
            double y = Math.abs(dy) < 1 ? end.getY() - dim.getHeight() / 2 : dy > 0 ? end.getY() + LABEL_GAP : end.getY() - LABEL_GAP - dim.getHeight();
            drawLabelAt(g, label, new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()), resolution);
        }
    }

    public String getJSAxisType() {
        return "RadarAxisGlyph";
    }
}
