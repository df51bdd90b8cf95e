package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * An entry of a legend: the icon of a series (or trend line) followed by its name.
 */
public class LegendItem implements Serializable, Cloneable {

    private static final double GAP = 4;

    private final String label;
    private LineMarkerIcon lineMarkerIcon;
    private Rectangle2D bounds;
    private boolean drawInCut = false;

    public LegendItem(String label) {
        this.label = label;
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * @return whether the name is cut to the item's bounds when it is wider
     */
    public boolean isDrawInCut() {
        return drawInCut;
    }

    public void setDrawInCut(boolean drawInCut) {
        this.drawInCut = drawInCut;
    }

    /**
     * @return the size of the icon (a square as high as the text), a gap and the name
     */
    public Dimension2D prefferedSize(FRFont font, int resolution) {
        Dimension2D text = GlyphUtils.calculateTextDimensionWithNoRotation(label, new TextAttr(font), resolution);
        double side = iconSide(font, resolution);
        return new DoubleDimension2D(side + GAP + text.getWidth(), Math.max(side, text.getHeight()));
    }

    private static double iconSide(FRFont font, int resolution) {
        return GlyphUtils.getFont(new TextAttr(font), resolution).getSize2D();
    }

    public void draw(Graphics g, FRFont font, int resolution) {
        if (bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        int side = (int) Math.round(iconSide(font, resolution));
        if (lineMarkerIcon != null) {
            Graphics2D icon = (Graphics2D) g2d.create();
            icon.translate(bounds.getX(), bounds.getY() + (bounds.getHeight() - side) / 2);
            lineMarkerIcon.paint(icon, side);
            icon.dispose();
        }
        Rectangle2D textBounds = new Rectangle2D.Double(bounds.getX() + side + GAP, bounds.getY(),
                Math.max(0, bounds.getWidth() - side - GAP), bounds.getHeight());
        Dimension2D text = GlyphUtils.calculateTextDimensionWithNoRotation(label, new TextAttr(font), resolution);
        if (drawInCut) {
            g2d.clip(textBounds);
        }
        GlyphUtils.drawStrings(g2d, label, new TextAttr(font),
                new Rectangle2D.Double(textBounds.getX(), textBounds.getY(), text.getWidth(), textBounds.getHeight()), resolution);
        g2d.dispose();
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject().put("label", label);
        if (lineMarkerIcon != null) {
            jo.put("lineMarkerIcon", lineMarkerIcon.toJSONObject(repository));
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        LegendItem cloned = (LegendItem) super.clone();
        if (lineMarkerIcon != null) {
            cloned.lineMarkerIcon = (LineMarkerIcon) lineMarkerIcon.clone();
        }
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof LegendItem && ComparatorUtils.equals(((LegendItem) o).label, label)
                && ComparatorUtils.equals(((LegendItem) o).lineMarkerIcon, lineMarkerIcon);
    }
}
