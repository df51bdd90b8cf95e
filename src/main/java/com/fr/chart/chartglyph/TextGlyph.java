package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;

/**
 * A text of a chart (a label, a title, a unit) drawn in its bounds.
 */
public class TextGlyph extends RectangleGlyph {

    private String text;
    private TextAttr textAttr = new TextAttr();
    private boolean visible = true;

    public TextGlyph() {
    }

    public TextGlyph(String text, TextAttr textAttr) {
        this.text = text;
        this.textAttr = textAttr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the size the text takes, turned by its rotation
     */
    public Dimension2D preferredDimension(int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
    }

    public void draw(Graphics g, int resolution) {
        if (visible && bounds != null) {
            paint(g);
            GlyphUtils.drawStrings(g, text, textAttr, bounds, resolution);
        }
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        return super.toJSONObject(repository).put("text", text).put("visible", visible)
                .put("font", textAttr.getFRFont().toJSONObject()).put("rotation", textAttr.getRotation());
    }
}
