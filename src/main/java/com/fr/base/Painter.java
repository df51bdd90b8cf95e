package com.fr.base;

import java.awt.Graphics;

/**
 * A cell value that paints itself.
 */
public interface Painter {

    void paint(Graphics g, int x, int y, int width, Style style);
}
