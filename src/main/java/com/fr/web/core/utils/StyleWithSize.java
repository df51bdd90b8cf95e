package com.fr.web.core.utils;

import com.fr.base.Style;

import java.awt.Dimension;

/**
 * A style and the size of the cell it is drawn in, in pixels.
 */
public class StyleWithSize {

    private final Style style;
    private int width;
    private int height;

    public StyleWithSize(Style style, int width, int height) {
        this.style = style;
        this.width = width;
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public Dimension getDimension() {
        return new Dimension(width, height);
    }
}
