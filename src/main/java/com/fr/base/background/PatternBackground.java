package com.fr.base.background;

import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of dots: the foreground colour on every other pixel of the background colour.
 */
public class PatternBackground extends Background {

    private final Color foreground;
    private final Color background;

    public PatternBackground(Color foreground, Color background) {
        this.foreground = foreground;
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void paint(Graphics g, Shape shape) {
        BufferedImage tile = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        tile.setRGB(0, 0, foreground.getRGB());
        tile.setRGB(1, 1, foreground.getRGB());
        tile.setRGB(1, 0, background.getRGB());
        tile.setRGB(0, 1, background.getRGB());
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(new TexturePaint(tile, new Rectangle(0, 0, 2, 2)));
        g2d.fill(shape);
    }
}
