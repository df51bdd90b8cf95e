package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;

/**
 * A glyph that takes a rectangle of the chart, painted with the background and border of its general info.
 */
public abstract class RectangleGlyph implements Glyph, Serializable, Cloneable {

    private static final double ROUND_ARC = 10;

    protected Rectangle2D bounds;
    private GeneralInfo generalInfo;

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Takes the frame of the shape as the glyph's rectangle (a round rectangle's corners come from the general
     * info); null leaves the glyph without one.
     */
    public void setBounds(RectangularShape shape) {
        this.bounds = shape == null || shape instanceof Rectangle2D ? (Rectangle2D) shape : shape.getFrame();
    }

    public GeneralInfo getGeneralInfo() {
        return generalInfo;
    }

    public void setGeneralInfo(GeneralInfo generalInfo) {
        this.generalInfo = generalInfo;
    }

    public Background getBackground() {
        return generalInfo == null ? null : generalInfo.getBackground();
    }

    public int getBorderStyle() {
        return generalInfo == null ? 0 : generalInfo.getBorderStyle();
    }

    public Color getBorderColor() {
        return generalInfo == null ? null : generalInfo.getBorderColor();
    }

    public boolean isRoundBorder() {
        return generalInfo != null && generalInfo.isRoundBorder();
    }

    /**
     * @return the glyphs within this one that can be picked
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * @return the outline of the glyph's rectangle, with round corners where the border asks for them
     */
    public Shape getOutline4Fill() {
        return isRoundBorder() ? new RoundRectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(),
                ROUND_ARC, ROUND_ARC) : bounds;
    }

    /**
     * Fills the glyph's rectangle with the background and draws its border.
     */
    public void paint(Graphics g) {
        if (bounds == null) {
            return;
        }
        Shape outline = getOutline4Fill();
        Background background = getBackground();
        if (background != null) {
            background.paint(g, outline);
        }
        if (getBorderColor() != null && getBorderStyle() != 0) {
            Graphics2D g2d = (Graphics2D) g;
            java.awt.Paint old = g2d.getPaint();
            g2d.setPaint(getBorderColor());
            GraphHelper.draw(g2d, outline, getBorderStyle());
            g2d.setPaint(old);
        }
    }

    public void draw(Graphics g, int resolution) {
        paint(g);
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        if (bounds != null) {
            jo.put("bounds", new JSONObject().put("x", bounds.getX()).put("y", bounds.getY())
                    .put("width", bounds.getWidth()).put("height", bounds.getHeight()));
        }
        if (getBackground() != null) {
            jo.put("background", ChartBaseUtils.background2JS(repository, getBackground()));
        }
        jo.put("borderStyle", getBorderStyle()).put("isRoundBorder", isRoundBorder());
        if (getBorderColor() != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(getBorderColor()));
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph cloned = (RectangleGlyph) super.clone();
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof RectangleGlyph && ComparatorUtils.equals(((RectangleGlyph) o).bounds, bounds)
                && ComparatorUtils.equals(((RectangleGlyph) o).generalInfo, generalInfo);
    }
}
