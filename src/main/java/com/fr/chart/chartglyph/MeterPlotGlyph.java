package com.fr.chart.chartglyph;

import com.fr.chart.base.TextAttr;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A plot of meters: one for each category, side by side, showing the first series' value at the category
 * under the category's name.
 */
public class MeterPlotGlyph extends PlotGlyph {

    private final MeterStyle meterStyle;
    private final TextAttr titleTextAttr;
    private List meters = new ArrayList();

    public MeterPlotGlyph(MeterStyle meterStyle, TextAttr titleTextAttr) {
        this.meterStyle = meterStyle;
        this.titleTextAttr = titleTextAttr;
    }

    public void layoutAxisGlyph(int resolution) {
    }

    public void layoutDataSeriesGlyph(int resolution) {
        meters = new ArrayList();
        int count = getCategoryCount();
        for (int i = 0; i < count; i++) {
            DataPoint point = getSeries(0).getDataPoint(i);
            Meter meter = new SimpleMeter(new TextGlyph(point.getCategoryName(), titleTextAttr), point.getValue(), meterStyle);
            double width = bounds.getWidth() / count;
            meter.setBounds(new Rectangle2D.Double(width * i, 0, width, bounds.getHeight()));
            meters.add(meter);
        }
    }

    public void draw(Graphics g, int resolution) {
        drawInfo(g);
        for (int i = 0; i < meters.size(); i++) {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.translate(bounds.getX(), bounds.getY());
            ((Meter) meters.get(i)).draw(g2d, resolution);
            g2d.dispose();
        }
    }

    public String getPlotGlyphType() {
        return "MeterPlotGlyph";
    }
}
