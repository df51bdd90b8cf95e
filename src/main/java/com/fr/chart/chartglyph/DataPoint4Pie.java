package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

/**
 * A sector of a pie, with the line that leads from it to a label outside.
 */
public class DataPoint4Pie extends DataPoint {

    private GeneralPath leadLine;

    public void setLeadLine(GeneralPath leadLine) {
        this.leadLine = leadLine;
    }

    public void drawLabel(Graphics g, int resolution) {
        super.drawLabel(g, resolution);
        if (leadLine != null && getDataLabel() != null && getDataLabel().getBounds() != null) {
            Graphics2D g2d = (Graphics2D) g;
            Paint old = g2d.getPaint();
            g2d.setPaint(getDataLabel().getTextAttr().getFRFont().getForeground());
            GraphHelper.draw(g2d, leadLine, 1);
            g2d.setPaint(old);
        }
    }
}
