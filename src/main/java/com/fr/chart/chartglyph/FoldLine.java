package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.LineStyleInfo;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

/**
 * The line through a series' points, drawn in the series' line style.
 */
public class FoldLine implements Glyph, Serializable {

    private final GeneralPath path;
    private final LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public FoldLine(GeneralPath path) {
        this.path = path;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    public void draw(Graphics g, int resolution) {
        int lineStyle = lineStyleInfo.getAttrLineStyle().getLineStyle();
        if (lineStyle == 0 || lineStyleInfo.getAttrLineColor().getSeriesColor() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, lineStyleInfo.getSeriesAttrAlpha().getAlpha()));
        g2d.setPaint(lineStyleInfo.getAttrLineColor().getSeriesColor());
        g2d.setStroke(GraphHelper.getStroke(lineStyle));
        g2d.draw(path);
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }
}
