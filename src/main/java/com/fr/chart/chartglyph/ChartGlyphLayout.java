package com.fr.chart.chartglyph;

import com.fr.stable.StringUtils;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Lays out the parts of a chart in its bounds: the title at the top, the legend at its side, the data sheet at
 * the bottom, and the plot in the rest, which then lays out its axes and series.
 */
public class ChartGlyphLayout {

    private static final double PADDING = 6;
    private static final double GAP = 6;

    private ChartGlyphLayout() {
    }

    public static void doLayout(ChartGlyph chartGlyph, int resolution) {
        Rectangle2D bounds = chartGlyph.getBounds();
        Rectangle2D area = new Rectangle2D.Double(PADDING, PADDING, bounds.getWidth() - 2 * PADDING, bounds.getHeight() - 2 * PADDING);
        layoutTitle(chartGlyph.getTitleGlyph(), area, resolution);
        layoutLegend(chartGlyph.getLegendGlyph(), area, resolution);
        DataSheetGlyph dataSheet = chartGlyph.getDataSheetGlyph();
        PlotGlyph plot = chartGlyph.getPlotGlyph();
        if (dataSheet == null || plot == null) {
            layoutPlot(plot, null, area, resolution);
            return;
        }
        // The sheet's height depends on its column width, which the plot's axis sets, and its
        // legend column must fit left of the y axis: a first pass finds both, the second uses them.
        double left = 0;
        for (int pass = 0; pass < 2; pass++) {
            Dimension2D dim = dataSheet.getPrefferedSize(chartGlyph, resolution);
            Rectangle2D plotArea = new Rectangle2D.Double(area.getX() + left, area.getY(),
                    area.getWidth() - left, area.getHeight() - dim.getHeight());
            dataSheet.setBounds(new Rectangle2D.Double(area.getX(), plotArea.getMaxY(), area.getWidth(), dim.getHeight()));
            layoutPlot(plot, dataSheet, plotArea, resolution);
            left = Math.max(0, area.getX() + dim.getWidth() - dataSheet.getBeginX());
        }
    }

    private static void layoutPlot(PlotGlyph plot, DataSheetGlyph dataSheet, Rectangle2D area, int resolution) {
        if (plot == null) {
            return;
        }
        plot.setBounds(area);
        plot.layoutAxisGlyph(resolution);
        plot.layoutDataSeriesGlyph(resolution);
        if (dataSheet != null) {
            if (plot instanceof CategoryPlotGlyph) {
                ((CategoryPlotGlyph) plot).doLayout(dataSheet);
            }
            dataSheet.doLayout(plot);
        }
    }

    private static void layoutTitle(TitleGlyph title, Rectangle2D area, int resolution) {
        if (title == null || !title.isVisible() || StringUtils.isEmpty(title.getText())) {
            return;
        }
        Dimension2D dim = title.preferredDimension(resolution);
        int align = title.getTextAttr().getAlignText();
        double x = align == 2 ? area.getX() : align == 4 ? area.getMaxX() - dim.getWidth() : area.getCenterX() - dim.getWidth() / 2;
        title.setBounds(new Rectangle2D.Double(x, area.getY(), dim.getWidth(), dim.getHeight()));
        area.setRect(area.getX(), area.getY() + dim.getHeight() + GAP, area.getWidth(), area.getHeight() - dim.getHeight() - GAP);
    }

    private static void layoutLegend(LegendGlyph legend, Rectangle2D area, int resolution) {
        if (legend == null) {
            return;
        }
        int position = legend.getPosition();
        Dimension2D dim = legend.prefferedSize(area.getWidth(), resolution);
        double width = Math.min(dim.getWidth(), area.getWidth());
        double height = Math.min(dim.getHeight(), area.getHeight());
        if (position == LegendGlyph.LEFT || position == LegendGlyph.RIGHT) {
            double x = position == LegendGlyph.LEFT ? area.getX() : area.getMaxX() - width;
            legend.setBounds(new Rectangle2D.Double(x, area.getCenterY() - height / 2, width, height));
            area.setRect(position == LegendGlyph.LEFT ? area.getX() + width + GAP : area.getX(), area.getY(),
                    area.getWidth() - width - GAP, area.getHeight());
        } else {
            double y = position == LegendGlyph.TOP ? area.getY() : area.getMaxY() - height;
            legend.setBounds(new Rectangle2D.Double(area.getX(), y, area.getWidth(), height));
            area.setRect(area.getX(), position == LegendGlyph.TOP ? area.getY() + height + GAP : area.getY(), area.getWidth(),
                    area.getHeight() - height - GAP);
        }
    }
}
