package com.fr.base;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Helpers for drawing lines and images.
 */
public class GraphHelper {

    /**
     * Line styles of chart axes that end in an arrow: thin, medium and thick.
     */
    public static final int LINE_THIN_ARROW = 21;
    public static final int LINE_MEDIUM_ARROW = 22;
    public static final int LINE_THICK_ARROW = 23;

    /**
     * Image layout that stretches the image over the whole size.
     */
    public static final int IMAGE_STRETCH = 4;

    private GraphHelper() {
    }

    /**
     * @return the thickness in pixels of a line style (of a border or an underline)
     */
    public static int getLineStyleSize(int lineStyle) {
        switch (lineStyle) {
            case LINE_MEDIUM_ARROW:
                return 2;
            case LINE_THICK_ARROW:
                return 3;
            default:
                return BaseUtils.getBorderWidth(lineStyle);
        }
    }

    /**
     * @return the stroke that draws a line style: its thickness, dashed or dotted where the style is
     */
    public static Stroke getStroke(int lineStyle) {
        float width = getLineStyleSize(lineStyle);
        switch (lineStyle) {
            case Style.LINE_DASH:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 3f}, 0f);
            case Style.LINE_DOT:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1f, 2f}, 0f);
            default:
                return new BasicStroke(width);
        }
    }

    /**
     * Draws the outline of the shape in the line style; the style none draws nothing.
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        if (lineStyle == Style.LINE_NONE) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        g2d.setStroke(getStroke(lineStyle));
        g2d.draw(shape);
        g2d.setStroke(old);
    }

    /**
     * Paints an image into a width × height area at the origin. IMAGE_STRETCH stretches it over the area;
     * any other layout draws it at its own size (or at imageWidth × imageHeight where they are not -1),
     * placed by the Style's horizontal and vertical alignment (-1 for the top left).
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout, int hAlign, int vAlign,
                                  int imageWidth, int imageHeight) {
        if (image == null) {
            return;
        }
        if (layout == IMAGE_STRETCH) {
            g.drawImage(image, 0, 0, width, height, null);
            return;
        }
        int w = imageWidth == -1 ? image.getWidth(null) : imageWidth;
        int h = imageHeight == -1 ? image.getHeight(null) : imageHeight;
        int x = hAlign == Style.CENTER ? (width - w) / 2 : hAlign == Style.RIGHT ? width - w : 0;
        int y = vAlign == Style.CENTER ? (height - h) / 2 : vAlign == Style.BOTTOM ? height - h : 0;
        g.drawImage(image, x, y, w, h, null);
    }
}
