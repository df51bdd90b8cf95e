package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;

/**
 * A marker drawn at a point of a line or in a legend icon: a shape of a size, filled with a background.
 */
public abstract class Marker implements Serializable, Cloneable {

    private double size = 10;
    private Background background;

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * @return the kind of the marker, the simple name of its class
     */
    public String getMarkerType() {
        return getClass().getSimpleName();
    }

    /**
     * @return the marker's shape centred on the point, null for a marker that draws nothing
     */
    public abstract Shape createShape(double x, double y);

    /**
     * Fills the marker's shape centred on the point.
     */
    public void paint(Graphics2D g2d, double x, double y) {
        Shape shape = createShape(x, y);
        if (shape != null && background != null) {
            background.paint(g2d, shape);
        }
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject().put("size", size);
        if (background != null) {
            jo.put("background", ChartBaseUtils.background2JS(repository, background));
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        Marker cloned = (Marker) super.clone();
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Marker) o).size == size
                && ComparatorUtils.equals(((Marker) o).background, background);
    }
}
