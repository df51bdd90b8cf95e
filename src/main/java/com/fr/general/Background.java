package com.fr.general;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.Serializable;

/**
 * The background of a cell, a report or a chart.
 */
public abstract class Background implements Serializable, Cloneable {

    /**
     * Fills the shape with the background.
     */
    public abstract void paint(Graphics g, Shape shape);

    /**
     * @return the kind of the background, the simple name of its class (ColorBackground)
     */
    public String getBackgroundType() {
        return getClass().getSimpleName();
    }

    /**
     * Draws the line in the graphics' stroke, filled with the background.
     */
    public void drawWithGradientLine(Graphics2D g2d, Line2D line) {
        paint(g2d, g2d.getStroke().createStrokedShape(line));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
