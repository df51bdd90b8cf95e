package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrMarkerType;

import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot of lines: each series a line through its points at the middle of their categories' slots, with a
 * marker at each point. A null value breaks the line, or is passed over when null values don't break lines.
 */
public class LinePlotGlyph extends CategoryPlotGlyph {

    public void layoutDataSeriesGlyph(int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            dealLine4PlotGlyph(getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), resolution);
        }
        dealLabelBoundsInOrder();
    }

    /**
     * Lays out the series' line and markers against the axes; the plot gives the values (its shares on a
     * percentage axis).
     */
    public void dealLine4PlotGlyph(DataSeries series, CategoryPlotGlyph plot, AxisGlyph categoryAxis, AxisGlyph valueAxis, int resolution) {
        GeneralPath path = new GeneralPath();
        boolean broken = true;
        AttrMarkerType markerType = (AttrMarkerType) getConditionCollection().getDataSeriesCondition(AttrMarkerType.class, series);
        for (int j = 0; j < series.getDataPointCount(); j++) {
            DataPoint point = series.getDataPoint(j);
            if (point.isValueIsNull()) {
                broken = broken || isNullValueBreak();
                continue;
            }
            double x = categoryAxis.getPoint2D(categoryAxis.getMinValue() + point.getCategoryIndex() + 0.5).getX();
            Point2D y = valueAxis.getPointInBounds(plot.getDataPointPercentValue(series.getSeriesIndex(), j));
            if (broken) {
                path.moveTo((float) x, (float) y.getY());
            } else {
                path.lineTo((float) x, (float) y.getY());
            }
            broken = false;
            Shape shape = MarkerFactory.createMarker(markerType.getMarkerType()).createShape(x, y.getY());
            MarkerGlyph marker = new MarkerGlyph();
            marker.setShape(shape == null ? new Rectangle2D.Double(x, y.getY(), 0, 0) : shape);
            marker.dealCondition4Line(getConditionCollection(), point, createColors4Series());
            point.setDrawImpl(marker);
            dealDataPointLabel(point, resolution);
        }
        FoldLine line = new FoldLine(path);
        getConditionCollection().changeStyleConditionWithInfo(line.getLineStyleInfo(), series, createColors4Series());
        series.setDrawImpl(line);
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D size, Rectangle2D bounds, int position) {
        return getDataPointLabelBoundsWithPosition4Line(size, bounds, position);
    }

    public String getPlotGlyphType() {
        return "LinePlotGlyph";
    }
}
