package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot of stacked areas: each series fills the band from the sum of the series below it to that sum plus its
 * values, at the middle of the categories' slots, with its line along the top.
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {

    private static final float AREA_ALPHA = 0.7f;

    public void layoutDataSeriesGlyph(int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            if (getSeries(i) instanceof DataSeries4Area) {
                dealAreaShape4PlotGlyph((DataSeries4Area) getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), resolution);
            }
        }
        dealLabelBoundsInOrder();
    }

    /**
     * Lays out the series' area and line against the axes; the plot gives the values and the sums below them.
     */
    public void dealAreaShape4PlotGlyph(DataSeries4Area series, CategoryPlotGlyph plot, AxisGlyph categoryAxis, AxisGlyph valueAxis, int resolution) {
        int count = series.getDataPointCount();
        if (count == 0) {
            return;
        }
        double[] xs = new double[count];
        double[] tops = new double[count];
        double[] bottoms = new double[count];
        GeneralPath line = new GeneralPath();
        for (int j = 0; j < count; j++) {
            DataPoint point = series.getDataPoint(j);
            double base = plot.getPreSum4Area(series.getSeriesIndex(), j);
            double value = point.isValueIsNull() ? 0 : plot.getDataPointPercentValue(series.getSeriesIndex(), j);
            xs[j] = categoryAxis.getPoint2D(categoryAxis.getMinValue() + point.getCategoryIndex() + 0.5).getX();
            Point2D top = valueAxis.getPointInBounds(base + value);
            tops[j] = top.getY();
            bottoms[j] = valueAxis.getPointInBounds(base).getY();
            if (j == 0) {
                line.moveTo((float) xs[j], (float) tops[j]);
            } else {
                line.lineTo((float) xs[j], (float) tops[j]);
            }
            MarkerGlyph marker = new MarkerGlyph();
            marker.setShape(new Rectangle2D.Double(xs[j], tops[j], 0, 0));
            point.setDrawImpl(marker);
            dealDataPointLabel(point, resolution);
        }
        GeneralPath area = new GeneralPath(line);
        for (int j = count - 1; j >= 0; j--) {
            area.lineTo((float) xs[j], (float) bottoms[j]);
        }
        area.closePath();
        ShapeGlyph areaGlyph = new ShapeGlyph(area);
        areaGlyph.setBackground(((AttrBackground) getConditionCollection().getDataSeriesCondition(AttrBackground.class, series, createColors4Series()))
                .getSeriesBackground());
        areaGlyph.setAlpha(AREA_ALPHA * ((AttrAlpha) getConditionCollection().getDataSeriesCondition(AttrAlpha.class, series)).getAlpha());
        series.setAreaGlyph(areaGlyph);
        FoldLine foldLine = new FoldLine(line);
        getConditionCollection().changeStyleConditionWithInfo(foldLine.getLineStyleInfo(), series, createColors4Series());
        series.setDrawImpl(foldLine);
    }

    public String getPlotGlyphType() {
        return "AreaPlotGlyph";
    }
}
