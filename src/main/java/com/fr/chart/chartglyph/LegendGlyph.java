package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * The legend of a chart: its items in a column beside the plot (left, right) or in rows above or below it.
 */
public class LegendGlyph extends RectangleGlyph {

    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    private static final double GAP = 6;

    private final LegendItem[] items;
    private int position = RIGHT;
    private FRFont font = FRFont.getInstance();

    public LegendGlyph(LegendItem[] items) {
        this.items = items;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    private boolean isVertical() {
        return position == LEFT || position == RIGHT;
    }

    /**
     * @return the size the legend takes: a column of its items, or rows of them no wider than the width
     */
    public Dimension2D prefferedSize(double maxWidth, int resolution) {
        if (isVertical()) {
            double width = 0, height = GAP;
            for (int i = 0; i < items.length; i++) {
                Dimension2D dim = items[i].prefferedSize(font, resolution);
                width = Math.max(width, dim.getWidth());
                height += dim.getHeight() + GAP;
            }
            return new DoubleDimension2D(width + 2 * GAP, height);
        }
        return new DoubleDimension2D(maxWidth, layoutRows(0, 0, maxWidth, resolution) + GAP);
    }

    /**
     * Places the items in rows from (x, y) no wider than the width; @return the height they take
     */
    private double layoutRows(double x, double y, double width, int resolution) {
        double rowX = GAP, rowY = GAP, rowHeight = 0;
        for (int i = 0; i < items.length; i++) {
            Dimension2D dim = items[i].prefferedSize(font, resolution);
            if (rowX > GAP && rowX + dim.getWidth() > width - GAP) {
                rowX = GAP;
                rowY += rowHeight + GAP;
                rowHeight = 0;
            }
            items[i].setBounds(new Rectangle2D.Double(x + rowX, y + rowY, dim.getWidth(), dim.getHeight()));
            rowX += dim.getWidth() + 2 * GAP;
            rowHeight = Math.max(rowHeight, dim.getHeight());
        }
        return rowY + rowHeight;
    }

    public void draw(Graphics g, int resolution) {
        if (bounds == null) {
            return;
        }
        paint(g);
        if (isVertical()) {
            double y = bounds.getY() + GAP;
            for (int i = 0; i < items.length; i++) {
                Dimension2D dim = items[i].prefferedSize(font, resolution);
                items[i].setBounds(new Rectangle2D.Double(bounds.getX() + GAP, y, bounds.getWidth() - 2 * GAP, dim.getHeight()));
                y += dim.getHeight() + GAP;
            }
        } else {
            layoutRows(bounds.getX(), bounds.getY(), bounds.getWidth(), resolution);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].draw(g, font, resolution);
        }
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < items.length; i++) {
            array.put(items[i].toJSONObject(repository));
        }
        return super.toJSONObject(repository).put("position", position).put("font", font.toJSONObject()).put("items", array);
    }
}
