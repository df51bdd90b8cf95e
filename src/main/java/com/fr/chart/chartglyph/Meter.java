package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.GlyphUtils;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A meter of one value: the shape that shows the value against its style's range, under its title, in its
 * bounds. The subclasses make the shape from the centre and the radius the bounds leave.
 */
public abstract class Meter implements Glyph {

    private static final double TITLE_GAP = 4;
    private static final double RADIUS_SHARE = 0.85;
    private static final int DECIMALS = 2;

    protected final TextGlyph textGlyph;
    protected final double value;
    protected final MeterStyle meterStyle;
    protected Rectangle2D bounds;
    protected double radius;
    protected double arcWidth;
    protected double maxOuterSize;
    protected double meterMiddleX;
    protected double meterMiddleY;
    protected Arc2D meterShape;

    protected Meter(TextGlyph textGlyph, double value, MeterStyle meterStyle) {
        this.textGlyph = textGlyph;
        this.value = value;
        this.meterStyle = meterStyle;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public double getValue() {
        return value;
    }

    /**
     * @return the number the value is divided by to be shown in the style's units (1 for units that are none
     * of the charts' number units)
     */
    protected double getOrder() {
        return AxisHelper.getDivideUnit(meterStyle.getUnits());
    }

    protected String dealWithDoubleValue(double number) {
        return Utils.doubleToString(new BigDecimal(Double.toString(number)).setScale(DECIMALS, RoundingMode.HALF_UP).doubleValue());
    }

    protected void resetBeforeDraw() {
        maxOuterSize = 0;
    }

    /**
     * Finds the centre and the radius the bounds leave under the title, and makes the meter's shape.
     */
    protected void initTransientValue(int resolution) {
        double titleHeight = textGlyph == null ? 0 : textGlyph.preferredDimension(resolution).getHeight() + TITLE_GAP;
        double height = Math.max(0, bounds.getHeight() - titleHeight);
        radius = Math.min(bounds.getWidth(), height) / 2 * RADIUS_SHARE;
        meterMiddleX = bounds.getWidth() / 2;
        meterMiddleY = titleHeight + height / 2;
        calculateMeterShape();
    }

    protected abstract void calculateMeterShape();

    /**
     * @return where the band starts: the start of the range for the first band
     */
    protected double deal4Begin(int index, MeterInterval interval) {
        return index == 0 ? Math.min(interval.getBeginValue(), meterStyle.getStartValueResult()) : interval.getBeginValue();
    }

    /**
     * @return where the band ends: the end of the range for the last band
     */
    protected double deal4End(int index, MeterInterval interval) {
        return index == meterStyle.getIntervalCount() - 1 ? Math.max(interval.getEndValue(), meterStyle.getEndValueFormula()) : interval.getEndValue();
    }

    /**
     * Draws the title centred at the top of the bounds.
     */
    protected void drawTitle(Graphics2D g2d, int resolution) {
        if (textGlyph == null) {
            return;
        }
        Dimension2D dim = textGlyph.preferredDimension(resolution);
        GlyphUtils.drawStrings(g2d, textGlyph.getText(), textGlyph.getTextAttr(),
                new Rectangle2D.Double((bounds.getWidth() - dim.getWidth()) / 2, 0, dim.getWidth(), dim.getHeight()), resolution);
    }
}
