package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

/**
 * An axis of a plot: a range of values laid along one side of the plot (position 1 top, 2 left, 3 bottom,
 * 4 right), with its line, ticks, labels, grid lines across the plot and title.
 * <p>
 * The axis's bounds are in the plot's coordinates and hold the band of its labels: they start at the plot's
 * edge along the axis (so a point's coordinate along the axis is the same in both) and lie outside the plot
 * across it. The axis draws in its own coordinates, from the corner of its bounds; its line is the bounds' edge
 * that touches the plot, where originPoint marks the cross value.
 */
public abstract class AxisGlyph extends RectangleGlyph {

    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    private static final double TICK_LENGTH = 5;
    private static final double LABEL_GAP = 3;
    private static final double TITLE_GAP = 4;
    private static final double ARROW_SIZE = 6;

    protected int position = BOTTOM;
    protected boolean axisReversed = false;
    protected double minValue = 0;
    protected double maxValue = 1;
    protected BigDecimal mainUnit = new BigDecimal("1");
    private double secUnit = 0.2;
    private boolean customMinValue;
    private boolean customMaxValue;
    private boolean customMainUnit;
    private boolean customSecUnit;
    private int tickMarkType = 2;
    private int secTickMarkType = 0;
    private int mainGridStyle = 0;
    private Color mainGridColor;
    protected Color lineColor = Color.gray;
    private int lineStyle = 1;
    private TextAttr textAttr = new TextAttr();
    protected Format format;
    private int labelNumber = 0;
    protected boolean isShowAxisLabel = true;
    private boolean arrowShow = false;
    private boolean zoom = false;
    protected TitleGlyph titleGlyph;

    protected double axisLength;
    protected double unitLength = 1;
    protected double axisLabelWidth;
    protected Point2D originPoint = new Point2D.Double();
    protected Rectangle2D plotZeroBounds;
    protected Rectangle2D plotLastBounds;
    protected Dimension2D titleDim = new DoubleDimension2D(0, 0);
    protected Dimension2D startLabelDim = new DoubleDimension2D(0, 0);
    protected Dimension2D endLabelDim = new DoubleDimension2D(0, 0);
    private Cubic cubic;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMainUnit() {
        return mainUnit.doubleValue();
    }

    public BigDecimal getBigDecimalMainUnit() {
        return mainUnit;
    }

    public void setMainUnit(BigDecimal mainUnit) {
        this.mainUnit = mainUnit;
    }

    public double getSecUnit() {
        return secUnit;
    }

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public boolean isCustomMinValue() {
        return customMinValue;
    }

    public void setCustomMinValue(boolean customMinValue) {
        this.customMinValue = customMinValue;
    }

    public boolean isCustomMaxValue() {
        return customMaxValue;
    }

    public void setCustomMaxValue(boolean customMaxValue) {
        this.customMaxValue = customMaxValue;
    }

    public boolean isCustomMainUnit() {
        return customMainUnit;
    }

    public void setCustomMainUnit(boolean customMainUnit) {
        this.customMainUnit = customMainUnit;
    }

    public boolean isCustomSecUnit() {
        return customSecUnit;
    }

    public void setCustomSecUnit(boolean customSecUnit) {
        this.customSecUnit = customSecUnit;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * @return the number of main units between two labels set for the axis, 0 when the axis chooses it
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public void setShowAxisLabel(boolean showAxisLabel) {
        this.isShowAxisLabel = showAxisLabel;
    }

    public void setArrowShow(boolean arrowShow) {
        this.arrowShow = arrowShow;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setTitleGlyph(TitleGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    public double getAxisLength() {
        return axisLength;
    }

    public Cubic getCubic() {
        return cubic;
    }

    public void setCubic(Cubic cubic) {
        this.cubic = cubic;
    }

    /**
     * @return whether the axis lies along the top or the bottom of the plot, so that its labels take height
     */
    public boolean shouldBeHeight() {
        return position == TOP || position == BOTTOM;
    }

    /**
     * @return whether the axis's values are shares of the sum at each category; only value axes may be
     */
    public boolean isPercentage() {
        return false;
    }

    /**
     * @return whether the categories take the slots between two ticks (their labels in the middle)
     */
    public boolean isDrawBetweenTick() {
        return true;
    }

    public abstract double getCrossValue();

    public abstract double getArrowValue();

    /**
     * @return the cross value's place in the axis's range: 0 where the range starts from it
     */
    public double getCrossValueInPlot() {
        return 0;
    }

    /**
     * Computes unitLength, the pixels of one unit of value, from the axis's length.
     */
    protected abstract void calculateAxisLengthUnit();

    public abstract int getTickSamplingTime();

    protected abstract double getMaxLabelWidthAndInitStartEndLabelDim(int resolution);

    protected abstract void drawAxisLine(Graphics g, int resolution);

    protected abstract void drawTicks(Graphics g, int resolution);

    public abstract void drawAxisGrid(Graphics g);

    public abstract String getJSAxisType();

    /**
     * @return the width a data sheet under the plot leaves at its left for this axis; none here
     */
    public double getPreLeftWidth4DataSheet(int resolution) {
        return 0;
    }

    /**
     * @return the point of the value on the axis's line, in the axis's coordinates
     */
    public Point2D getPoint2D(double value) {
        double length = unitLength * (value - getCrossValue());
        if (position == LEFT || position == RIGHT) {
            return new Point2D.Double(originPoint.getX(), originPoint.getY() + (axisReversed ? length : -length));
        }
        return new Point2D.Double(originPoint.getX() + (axisReversed ? -length : length), originPoint.getY());
    }

    public Point2D getPointInBounds(double value) {
        return getPoint2D(value);
    }

    /**
     * Keeps the plot's area before the axes take their room from it.
     */
    public void initPlotZeroBounds(Rectangle2D plotBounds) {
        plotZeroBounds = (Rectangle2D) plotBounds.clone();
    }

    /**
     * Lays the axis along the side of the plot's final area: its bounds, length, origin and unit length.
     */
    public void layoutWithPlotBounds(Rectangle2D plotBounds) {
        plotLastBounds = (Rectangle2D) plotBounds.clone();
        double width = plotBounds.getWidth();
        double height = plotBounds.getHeight();
        double band = axisLabelWidth;
        if (position == LEFT) {
            setBounds(new Rectangle2D.Double(-band, 0, band, height));
            originPoint = new Point2D.Double(band, axisReversed ? 0 : height);
        } else if (position == RIGHT) {
            setBounds(new Rectangle2D.Double(width, 0, band, height));
            originPoint = new Point2D.Double(0, axisReversed ? 0 : height);
        } else if (position == TOP) {
            setBounds(new Rectangle2D.Double(0, -band, width, band));
            originPoint = new Point2D.Double(axisReversed ? width : 0, band);
        } else {
            setBounds(new Rectangle2D.Double(0, height, width, band));
            originPoint = new Point2D.Double(axisReversed ? width : 0, 0);
        }
        axisLength = shouldBeHeight() ? width : height;
        calculateAxisLengthUnit();
    }

    /**
     * Takes the room of the axis's title from the plot's area, on the axis's side.
     */
    public void dealPlotBoundsWithAxisTitle(Rectangle2D plotBounds, int resolution) {
        calculateTitleDimesion(resolution);
        if (titleDim.getWidth() <= 0) {
            return;
        }
        shrink(plotBounds, (shouldBeHeight() ? titleDim.getHeight() : titleDim.getWidth()) + TITLE_GAP);
    }

    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        dealPlotBoundsWithLabel(plotBounds, resolution);
    }

    /**
     * Takes the band of the axis's labels (and ticks) from the plot's area, on the axis's side.
     */
    public void dealPlotBoundsWithLabel(Rectangle2D plotBounds, int resolution) {
        axisLabelWidth = isShowAxisLabel ? getCateLabelWidth(plotBounds, resolution) : getTickLengthShow();
        shrink(plotBounds, axisLabelWidth);
        calBoundsWithMoreLabel4Cate(plotBounds);
    }

    /**
     * Takes the room of further rows of labels from the plot's area; the axes without them take none.
     */
    protected void calBoundsWithMoreLabel4Cate(Rectangle2D plotBounds) {
    }

    private void shrink(Rectangle2D bounds, double size) {
        if (position == LEFT) {
            bounds.setRect(bounds.getX() + size, bounds.getY(), bounds.getWidth() - size, bounds.getHeight());
        } else if (position == RIGHT) {
            bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() - size, bounds.getHeight());
        } else if (position == TOP) {
            bounds.setRect(bounds.getX(), bounds.getY() + size, bounds.getWidth(), bounds.getHeight() - size);
        } else {
            bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() - size);
        }
    }

    /**
     * @return the band the labels take across the axis: the widest label, the ticks and a gap
     */
    protected double getCateLabelWidth(Rectangle2D plotBounds, int resolution) {
        return getMaxLabelWidthAndInitStartEndLabelDim(resolution) + getTickLengthShow() + LABEL_GAP;
    }

    /**
     * @return the length the main ticks take out of the axis, 0 when none are drawn
     */
    public double getTickLengthShow() {
        return tickMarkType == 0 ? 0 : TICK_LENGTH;
    }

    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    public Dimension2D getAxisLabelDim(String label, int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, resolution);
    }

    /**
     * @return the room the label takes across the axis
     */
    public double getAxisLabelWidth(String label, int resolution) {
        Dimension2D dim = getAxisLabelDim(label, resolution);
        return shouldBeHeight() ? dim.getHeight() : dim.getWidth();
    }

    public void calculateTitleDimesion(int resolution) {
        titleDim = titleGlyph == null || !titleGlyph.isVisible() ? new DoubleDimension2D(0, 0) : titleGlyph.preferredDimension(resolution);
    }

    /**
     * @return where the title of a top or bottom axis starts, centred along it
     */
    protected double getTopBottomX(int resolution) {
        return (getBounds().getWidth() - titleDim.getWidth()) / 2;
    }

    protected Rectangle2D getBottomTitleBounds(Dimension2D dim, int resolution) {
        return new Rectangle2D.Double(getTopBottomX(resolution), axisLabelWidth + TITLE_GAP, dim.getWidth(), dim.getHeight());
    }

    /**
     * @return the bounds of the title, outside the band of the labels
     */
    protected Rectangle2D calculatorTitleBounds(int resolution) {
        calculateTitleDimesion(resolution);
        double w = titleDim.getWidth();
        double h = titleDim.getHeight();
        if (position == BOTTOM) {
            return getBottomTitleBounds(titleDim, resolution);
        } else if (position == TOP) {
            return new Rectangle2D.Double(getTopBottomX(resolution), -h - TITLE_GAP, w, h);
        } else if (position == LEFT) {
            return new Rectangle2D.Double(-w - TITLE_GAP, (getBounds().getHeight() - h) / 2, w, h);
        }
        return new Rectangle2D.Double(axisLabelWidth + TITLE_GAP, (getBounds().getHeight() - h) / 2, w, h);
    }

    protected void drawAxisTitle(Graphics2D g2d, int resolution) {
        if (titleGlyph != null && titleGlyph.isVisible()) {
            titleGlyph.setBounds(calculatorTitleBounds(resolution));
            titleGlyph.drawAxisTitle(g2d, resolution);
        }
    }

    /**
     * @return the bounds of the label of the value (moved by offset, in units), beside the axis's line
     */
    protected Rectangle2D getLabelBounds(double value, double offset, String label, int resolution) {
        Point2D point = getPoint2D(value + offset);
        Dimension2D dim = getAxisLabelDim(label, resolution);
        double w = dim.getWidth();
        double h = dim.getHeight();
        double gap = getTickLengthShow() + LABEL_GAP;
        if (position == TOP) {
            return new Rectangle2D.Double(point.getX() - w / 2, point.getY() - gap - h, w, h);
        } else if (position == LEFT) {
            return new Rectangle2D.Double(point.getX() - gap - w, point.getY() - h / 2, w, h);
        } else if (position == RIGHT) {
            return new Rectangle2D.Double(point.getX() + gap, point.getY() - h / 2, w, h);
        }
        return new Rectangle2D.Double(point.getX() - w / 2, point.getY() + gap, w, h);
    }

    protected void drawLabel(Graphics g, double value, double offset, String label, int resolution) {
        if (isShowAxisLabel) {
            GlyphUtils.drawStrings(g, label, textAttr, getLabelBounds(value, offset, label, resolution), resolution);
        }
    }

    /**
     * Draws the label unless it overlaps one drawn before (their bounds gathered in the path).
     */
    protected void drawLabel(Graphics g, double value, double offset, String label, GeneralPath drawn, int resolution) {
        Rectangle2D bounds = getLabelBounds(value, offset, label, resolution);
        if (isShowAxisLabel && bounds != null && !drawn.intersects(bounds)) {
            drawn.append(bounds, false);
            GlyphUtils.drawStrings(g, label, textAttr, bounds, resolution);
        }
    }

    /**
     * @return the tick at the value: type 1 into the plot, 2 out of it, 3 across the line, 0 none (null)
     */
    protected Line2D getTickLine(double value, double length, int type) {
        if (type == 0) {
            return null;
        }
        Point2D p = getPoint2D(value);
        double dx = position == LEFT ? -1 : position == RIGHT ? 1 : 0;
        double dy = position == TOP ? -1 : position == BOTTOM ? 1 : 0;
        double out = type == 1 ? 0 : length;
        double in = type == 2 ? 0 : length;
        return new Line2D.Double(p.getX() - dx * in, p.getY() - dy * in, p.getX() + dx * out, p.getY() + dy * out);
    }

    protected void drawTickLine(Graphics g, Line2D line, BasicStroke stroke) {
        if (line == null || lineColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(lineColor);
        g2d.setStroke(stroke);
        g2d.draw(line);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * @return the grid line of the value across the plot
     */
    protected Line2D[] getGridLine(double value) {
        Point2D p = getPoint2D(value);
        double width = plotLastBounds == null ? 0 : plotLastBounds.getWidth();
        double height = plotLastBounds == null ? 0 : plotLastBounds.getHeight();
        double dx = position == LEFT ? width : position == RIGHT ? -width : 0;
        double dy = position == TOP ? height : position == BOTTOM ? -height : 0;
        return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX() + dx, p.getY() + dy)};
    }

    /**
     * Draws an arrow at the end of the line, where the line style has one.
     */
    protected void drawArrow(Graphics2D g2d, Point2D start, Point2D end) {
        if (!arrowShow && lineStyle != GraphHelper.LINE_THIN_ARROW && lineStyle != GraphHelper.LINE_MEDIUM_ARROW
                && lineStyle != GraphHelper.LINE_THICK_ARROW) {
            return;
        }
        double angle = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo((float) end.getX(), (float) end.getY());
        arrow.lineTo((float) (end.getX() - ARROW_SIZE * Math.cos(angle - Math.PI / 6)), (float) (end.getY() - ARROW_SIZE * Math.sin(angle - Math.PI / 6)));
        arrow.lineTo((float) (end.getX() - ARROW_SIZE * Math.cos(angle + Math.PI / 6)), (float) (end.getY() - ARROW_SIZE * Math.sin(angle + Math.PI / 6)));
        arrow.closePath();
        g2d.fill(arrow);
    }

    /**
     * Draws the alert lines of the axis over the plot; the axes without alert lines draw nothing.
     */
    protected void drawAfterPlot4AlertValues(Graphics2D g2d, int resolution) {
    }

    /**
     * Draws the axis (line, ticks, labels) and its title, in its coordinates.
     */
    public void draw(Graphics g, int resolution) {
        if (bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.translate(bounds.getX(), bounds.getY());
        drawAxisLine(g2d, resolution);
        drawAxisTitle(g2d, resolution);
        drawAfterPlot4AlertValues(g2d, resolution);
        g2d.dispose();
    }

    /**
     * Draws the axis of a 3D plot; a plain axis draws as in a flat one.
     */
    public void draw4ThreeD(Graphics g, int resolution) {
        draw(g, resolution);
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toJSONObject(repository).put("axisType", getJSAxisType()).put("position", position)
                .put("axisReversed", axisReversed).put("minValue", minValue).put("maxValue", maxValue)
                .put("mainUnit", getMainUnit()).put("secUnit", secUnit).put("tickMarkType", tickMarkType)
                .put("secTickMarkType", secTickMarkType).put("mainGridStyle", mainGridStyle).put("lineStyle", lineStyle)
                .put("showAxisLabel", isShowAxisLabel).put("arrowShow", arrowShow).put("isZoom", zoom)
                .put("labelNumber", labelNumber).put("font", textAttr.getFRFont().toJSONObject());
        if (lineColor != null) {
            jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        if (mainGridColor != null) {
            jo.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        }
        return jo;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AxisGlyph)) {
            return false;
        }
        AxisGlyph axis = (AxisGlyph) o;
        return axis.position == position && axis.axisReversed == axisReversed && axis.minValue == minValue
                && axis.maxValue == maxValue && ComparatorUtils.equals(axis.mainUnit, mainUnit) && axis.secUnit == secUnit
                && axis.tickMarkType == tickMarkType && axis.lineStyle == lineStyle
                && ComparatorUtils.equals(axis.lineColor, lineColor) && ComparatorUtils.equals(axis.textAttr, textAttr)
                && axis.isShowAxisLabel == isShowAxisLabel;
    }
}
