package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * The oblique projection of 3D plots: a depth recedes up and to the right at the angle, so a depth d moves a
 * point d·cos(angle) right and d·sin(angle) up.
 */
public class Projection implements Serializable, Cloneable {

    private double angle = 45;

    /**
     * @return the depth drawn for the depth given
     */
    public int projecteeDeep(int deep) {
        return deep;
    }

    public double getDeltaX(double deep) {
        return deep * Math.cos(Math.toRadians(angle));
    }

    public double getDeltaY(double deep) {
        return deep * Math.sin(Math.toRadians(angle));
    }

    /**
     * @return the width a front face of the width takes with the depth beside it
     */
    public double projecteeRX(double width, double height, int deep) {
        return width + getDeltaX(deep);
    }

    /**
     * @return the height left to a front face of the height when the depth rises above it
     */
    public double projecteeRY(double width, double height, int deep) {
        return height - getDeltaY(deep);
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("angle", angle);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Projection && ((Projection) o).angle == angle;
    }
}
