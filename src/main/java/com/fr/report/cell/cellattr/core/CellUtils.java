package com.fr.report.cell.cellattr.core;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.stable.CoreGraphHelper;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Draws cell values as images.
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * @return the value drawn in the style into an image of the size: an image as it is, a painter painted,
     * anything else as its text
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        if (value instanceof Image) {
            return (Image) value;
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        paint(g2d, value, resolution, style, width, height);
        g2d.dispose();
        return image;
    }

    /**
     * @return as value2Image, on the style's background
     */
    public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        Style.paintBackground(g2d, style, new Rectangle2D.Double(0, 0, width, height));
        if (value instanceof Image) {
            g2d.drawImage((Image) value, 0, 0, width, height, null);
        } else {
            paint(g2d, value, resolution, style, width, height);
        }
        g2d.dispose();
        return image;
    }

    private static void paint(Graphics2D g2d, Object value, int resolution, Style style, int width, int height) {
        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, width, height, resolution, style);
        } else {
            Rectangle rect = new Rectangle(0, 0, width, height);
            Style.paintContent(g2d, value, resolution, style, rect, rect);
        }
    }
}
