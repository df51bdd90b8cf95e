package com.fr.general;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * The background of a cell, a report or a chart.
 */
public abstract class Background implements Serializable, Cloneable {

    /**
     * Fills the shape with the background.
     */
    public abstract void paint(Graphics g, Shape shape);

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
