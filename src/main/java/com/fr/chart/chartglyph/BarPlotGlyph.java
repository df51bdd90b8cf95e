package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot of bars: each category takes a slot of the category axis, shared by the bars of its series side by
 * side (or stacked in one bar), less a gap between the categories. The bars stand up from the category axis,
 * or lie along it when the plot is horizontal.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {

    /**
     * The share of a category's slot left empty around its bars.
     */
    private static final double CATEGORY_GAP = 0.3;

    protected boolean isHorizontal = false;

    public void setHorizontal(boolean horizontal) {
        this.isHorizontal = horizontal;
    }

    /**
     * @return the bar of the series' point, in the plot's coordinates: from 0 (or, stacked, from the sum of the
     * earlier series on the same side of 0) to its value, within the range of the value axis
     */
    protected Rectangle2D getBarShape(DataSeries series, CategoryPlotGlyph plot, int pointIndex, BarDataWithAxisGlyph data) {
        AxisGlyph categoryAxis = data.getCategoryAxisGlyph();
        AxisGlyph valueAxis = data.getValueAxisGlyph();
        int categoryIndex = series.getDataPoint(pointIndex).getCategoryIndex();
        double value = plot.getDataPointPercentValue(series.getSeriesIndex(), pointIndex);
        double from = 0;
        int slots = data.getSeriesCount();
        int slot = data.getSeriesIndex();
        if (isStacked()) {
            from = plot.getPreSum4Bar(series.getSeriesIndex(), pointIndex, value < 0);
            slots = 1;
            slot = 0;
        }
        Point2D start = categoryAxis.getPoint2D(categoryAxis.getMinValue() + categoryIndex);
        Point2D end = categoryAxis.getPoint2D(categoryAxis.getMinValue() + categoryIndex + 1);
        Point2D low = valueAxis.getPointInBounds(from);
        Point2D high = valueAxis.getPointInBounds(from + value);
        double slotStart = isHorizontal ? Math.min(start.getY(), end.getY()) : Math.min(start.getX(), end.getX());
        double slotLength = isHorizontal ? Math.abs(end.getY() - start.getY()) : Math.abs(end.getX() - start.getX());
        double barLength = slotLength * (1 - CATEGORY_GAP) / Math.max(1, slots);
        double barStart = slotStart + slotLength * CATEGORY_GAP / 2 + barLength * slot;
        if (isHorizontal) {
            return new Rectangle2D.Double(Math.min(low.getX(), high.getX()), barStart, Math.abs(high.getX() - low.getX()), barLength);
        }
        return new Rectangle2D.Double(barStart, Math.min(low.getY(), high.getY()), barLength, Math.abs(high.getY() - low.getY()));
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D size, Rectangle2D shapeBounds, int position) {
        return isHorizontal ? getLabelBoundsInHorizontal(size, shapeBounds, position) : getLabelBoundsInVertical(size, shapeBounds, position);
    }

    protected abstract Rectangle2D getLabelBoundsInHorizontal(Dimension2D objectBounds, Rectangle2D shapeBounds, int position);

    protected abstract Rectangle2D getLabelBoundsInVertical(Dimension2D objectBounds, Rectangle2D shapeBounds, int position);

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        return super.toJSONObject(repository).put("isHorizontal", isHorizontal);
    }
}
