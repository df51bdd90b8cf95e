package com.fr.base;

import java.awt.Graphics;

/**
 * A cell value that paints itself.
 */
public interface Painter {

    /**
     * Paints the value into a width × height area at the origin, at the resolution (dots an inch).
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);
}
