package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot with axes along its sides: a category (x) axis, a value (y) axis and a second value axis for the
 * series the conditions put on the right. Its area is what is left inside the axes' labels and titles.
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {

    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    private AxisGlyph secondAxisGlyph;

    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public AxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    /**
     * @return the value axis the series is measured on: the second axis for a series the conditions put on
     * the right, where the plot has one
     */
    public AxisGlyph getSeriesAxisGlyph(int seriesIndex) {
        AttrAxisPosition position = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
        return secondAxisGlyph != null && ComparatorUtils.equals(position.getAxisPosition(), "RIGHT") ? secondAxisGlyph : yAxisGlyph;
    }

    public void layoutAxisGlyph(int resolution) {
        layoutDoubleAxisGlyph(xAxisGlyph, yAxisGlyph, secondAxisGlyph, resolution);
    }

    /**
     * Takes the room of the axes' titles and labels from the plot's area, then lays the axes along the area left.
     */
    public void layoutDoubleAxisGlyph(AxisGlyph xAxis, AxisGlyph yAxis, AxisGlyph secondAxis, int resolution) {
        Rectangle2D plotBounds = (Rectangle2D) getBounds().clone();
        AxisGlyph[] axes = {xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            initAxisGlyphBoundsAndZeroBounds(axes[i], plotBounds);
        }
        for (int i = 0; i < axes.length; i++) {
            dealPlotBoundsWithAxisGlyph(axes[i], plotBounds, resolution);
        }
        for (int i = 0; i < axes.length; i++) {
            calculateAxisGlyphAttr(axes[i], plotBounds);
        }
        setBounds(plotBounds);
    }

    protected void initAxisGlyphBoundsAndZeroBounds(AxisGlyph axis, Rectangle2D plotBounds) {
        if (axis != null) {
            axis.initPlotZeroBounds(plotBounds);
        }
    }

    protected void dealPlotBoundsWithAxisGlyph(AxisGlyph axis, Rectangle2D plotBounds, int resolution) {
        if (axis != null) {
            axis.dealPlotBoundsWithAxisTitle(plotBounds, resolution);
            axis.dealPlotBoundsWithAxisLabel(plotBounds, resolution);
        }
    }

    protected void calculateAxisGlyphAttr(AxisGlyph axis, Rectangle2D plotBounds) {
        if (axis != null) {
            axis.layoutWithPlotBounds(plotBounds);
        }
    }

    /**
     * @return a data sheet of the plot's values, whose category row stands for the category axis's labels
     */
    protected DataSheetGlyph createSheetGlyphAndNotShowAxisGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
        DataSheetGlyph glyph = new DataSheetGlyph(this, legendItems);
        glyph.setGeneralInfo(dataSheet);
        glyph.setFont(dataSheet.getFont());
        glyph.setFormat(dataSheet.getFormat());
        if (xAxisGlyph != null) {
            xAxisGlyph.setShowAxisLabel(false);
        }
        return glyph;
    }

    /**
     * Draws the plot's background, the axes' grid lines, the series, then the axes.
     */
    public void draw(Graphics g, int resolution) {
        if (bounds == null) {
            return;
        }
        drawInfo(g);
        AxisGlyph[] axes = {xAxisGlyph, yAxisGlyph, secondAxisGlyph};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null && axes[i].getBounds() != null) {
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.translate(bounds.getX() + axes[i].getBounds().getX(), bounds.getY() + axes[i].getBounds().getY());
                axes[i].drawAxisGrid(g2d);
                g2d.dispose();
            }
        }
        super.draw(g, resolution);
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] != null) {
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.translate(bounds.getX(), bounds.getY());
                axes[i].draw(g2d, resolution);
                g2d.dispose();
            }
        }
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toJSONObject(repository);
        if (xAxisGlyph != null) {
            jo.put("xAxis", xAxisGlyph.toJSONObject(repository));
        }
        if (yAxisGlyph != null) {
            jo.put("yAxis", yAxisGlyph.toJSONObject(repository));
        }
        if (secondAxisGlyph != null) {
            jo.put("secondAxis", secondAxisGlyph.toJSONObject(repository));
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        RectanglePlotGlyph cloned = (RectanglePlotGlyph) super.clone();
        cloned.xAxisGlyph = xAxisGlyph == null ? null : (AxisGlyph) xAxisGlyph.clone();
        cloned.yAxisGlyph = yAxisGlyph == null ? null : (AxisGlyph) yAxisGlyph.clone();
        cloned.secondAxisGlyph = secondAxisGlyph == null ? null : (AxisGlyph) secondAxisGlyph.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof RectanglePlotGlyph && super.equals(o)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).xAxisGlyph, xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).yAxisGlyph, yAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).secondAxisGlyph, secondAxisGlyph);
    }
}
